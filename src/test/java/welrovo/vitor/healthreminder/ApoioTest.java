/*
 * Robolectric tests for the static Apoio helpers: comparing two dates, counting the days between
 * them across month and year ends, reversing a date string around its separator, checking digits
 * and padding numbers, and naming the weekday of a date whose month counts from zero.
 */
package welrovo.vitor.healthreminder;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.dados.Apoio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date and text rules that the status line, the dialogs and the interval field rest on. */
@RunWith(RobolectricTestRunner.class)
public class ApoioTest {

    /**
     * The month counts from zero, as in GregorianCalendar, so dia(2026, 11, 20) is 20 December
     * 2026 at local midnight.
     */
    private static java.util.Date dia(int ano, int mes, int dia) {
        return new GregorianCalendar(ano, mes, dia).getTime();
    }

    @Test
    public void comparaDatas() {
        assertEquals("Data1 > Data2", Apoio.verificaDataAnteriorPosterior(dia(2026, 11, 20), dia(2026, 11, 18)));
        assertEquals("Data1 < Data2", Apoio.verificaDataAnteriorPosterior(dia(2026, 11, 18), dia(2027, 0, 1)));
        assertEquals("Data1 = Data2", Apoio.verificaDataAnteriorPosterior(dia(2026, 11, 18), dia(2026, 11, 18)));
    }

    @Test
    public void contaDiasNoMesAoMudarDeMesEDeAno() {
        assertEquals(2, Apoio.capturaQuantidadeDias(dia(2026, 11, 18), dia(2026, 11, 20)));
        // The count spans February in a year that is not a leap year: 1 day of January, plus 28,
        // plus 2 makes 31.
        assertEquals(31, Apoio.capturaQuantidadeDias(dia(2026, 0, 30), dia(2026, 2, 2)));
        // 30 December to 2 January crosses the year end and still gives 3.
        assertEquals(3, Apoio.capturaQuantidadeDias(dia(2026, 11, 30), dia(2027, 0, 2)));
        // With the dates swapped, the count is negative.
        assertEquals(-3, Apoio.capturaQuantidadeDias(dia(2027, 0, 2), dia(2026, 11, 30)));
    }

    @Test
    public void inverteADataPeloSeparador() {
        // The parts are reversed around the separator and the separator is kept; a string without
        // a separator comes back unchanged.
        assertEquals("20-12-2026", Apoio.inverteData("2026-12-20"));
        assertEquals("2026/12/20", Apoio.inverteData("20/12/2026"));
        assertEquals("20122026", Apoio.inverteData("20122026"));
    }

    @Test
    public void digitosENumerosComDoisAlgarismos() {
        assertTrue(Apoio.isDigito("15"));
        assertFalse(Apoio.isDigito("1a"));
        // A single digit is padded to two, so times read as 07:05.
        assertEquals("07", Apoio.regularizaNumero("7"));
        assertEquals("12", Apoio.regularizaNumero("12"));
    }

    @Test
    public void diaDaSemanaComMesContadoDeZero() {
        Context context = RuntimeEnvironment.getApplication();
        // The month argument 11 is December; two consecutive days must give two different names.
        assertEquals(context.getString(R.string.str_16), Apoio.capturaStringDiaSemana(context, 2026, 11, 20));
        assertEquals(context.getString(R.string.str_22), Apoio.capturaStringDiaSemana(context, 2026, 11, 19));
    }
}
