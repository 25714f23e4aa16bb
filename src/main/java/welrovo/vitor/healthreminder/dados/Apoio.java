/*
 * Static helpers with no shared state and no required call order: one asks JobScheduler whether a
 * job ID is pending, and the rest format or compare dates and times with Calendar or plain string
 * work. ApoioAlarmes uses regularizaNumero to build the hour:minute text in its scheduling
 * notification.
 */
package welrovo.vitor.healthreminder.dados;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import welrovo.vitor.healthreminder.R;

public class Apoio
{

    //====================
    // Método: "jobServiceIsAtivo"
    //====================
    public static boolean jobServiceIsAtivo(Context context, int jobServiceId)
    {

        // Stays false below Lollipop, where JobScheduler does not exist, and when no pending job
        // has the given ID; the loop stops at the first match.
        boolean active = false;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo jobInfo : js.getAllPendingJobs())
            {

                Log.i("Nerun", "jobInfo.getId(): " + jobInfo.getId());
                if (jobInfo.getId() == jobServiceId) {
                    active = true;
                    break;
                }
            }
        }
        Log.i("Nerun", "JobService-Ativo: " + active);
        return active;

    }//jobServiceIsAtivo - END -


    //Método "regularizaNumero"
    public static String regularizaNumero(String number)
    {
        String solution = null;

        // Pads only the ten strings "0" to "9", so "7" becomes "07"; anything else, such as "12",
        // "05" or "-3", comes back unchanged. A null argument makes the switch throw
        // NullPointerException.
        switch (number)
        {
            case "0":
                solution = "00";
                break;
            case "1":
                solution = "01";
                break;
            case "2":
                solution = "02";
                break;
            case "3":
                solution = "03";
                break;
            case "4":
                solution = "04";
                break;
            case "5":
                solution = "05";
                break;
            case "6":
                solution = "06";
                break;
            case "7":
                solution = "07";
                break;
            case "8":
                solution = "08";
                break;
            case "9":
                solution = "09";
                break;
            default:
                solution = number;
                break;
        }

        return solution;
    }
    //regularizaNumero - END -

    // Método "capturaStringDiaSemana"
    public static String capturaStringDiaSemana(Context context, int year, int month, int day)
    {

        //Calendario
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);

        // Month uses the Calendar convention of 0 for January; DAY_OF_WEEK runs from 1
        // (Calendar.SUNDAY) to 7 (Calendar.SATURDAY), each mapped in order to its own string
        // resource.
        int diaSemanaInt = calendar.get(Calendar.DAY_OF_WEEK);

        switch (diaSemanaInt)
        {
            case 1:
                return context.getResources().getString(R.string.str_16);
            case 2:
                return context.getResources().getString(R.string.str_17);
            case 3:
                return context.getResources().getString(R.string.str_18);
            case 4:
                return context.getResources().getString(R.string.str_19);
            case 5:
                return context.getResources().getString(R.string.str_20);
            case 6:
                return context.getResources().getString(R.string.str_21);
            case 7:
                return context.getResources().getString(R.string.str_22);
            default:
                return "---";
        }
    }
    // Método "capturaStringDiaSemana" - END -


    // Método "verificaDataAnteriorPosterior"
    public static String verificaDataAnteriorPosterior(Date date1, Date date2)
    {

        // Compares to the millisecond and returns one of three fixed labels, so callers must match
        // these exact strings; a null date1 throws NullPointerException.
        if ( date1.after(date2))
        {
            return("Data1 > Data2");

        } else if ( date1.before(date2) ) {
            return("Data1 < Data2");

        } else if ( date1.equals(date2) ) {
            return("Data1 = Data2");

        } else {
            return null;
        }

    }// Método "verificaDataAnteriorPosterior" - END -

    // Método "capturaQuantidadeDias"
    public static int capturaQuantidadeDias(Date sdate1, Date sdate2)
    {

        // Counts calendar days from sdate1 to sdate2, positive when sdate2 is later and negative
        // when earlier, ignoring time of day. Example: 15 January to 3 March of a non-leap year
        // gives 31 + 28 = 59 from the loop plus 3 − 15 = −12, so 47; swapping the arguments gives
        // −59 + 12 = −47.
        GregorianCalendar date1 = new GregorianCalendar();
        GregorianCalendar date2 = new GregorianCalendar();
        GregorianCalendar dateDeduzida = new GregorianCalendar();
        GregorianCalendar dateInt = new GregorianCalendar();
        int months, deltaMultiplaSinal, deltaResto, deltaTotal;

        //Define os calendários.
        date1.setTime(sdate1);
        date2.setTime(sdate2);

        // Verifica qual é a data Inicial e Final.
        if (sdate1.compareTo(sdate2) < 0)
        {
            // dateInt takes the later date and dateDeduzida the earlier one, which the loop moves
            // forward; the sign is kept apart so the loop always counts upward.
            dateInt.setTime(sdate2);
            dateDeduzida.setTime(sdate1);
            deltaMultiplaSinal = 1;
        } else {
            dateInt.setTime(sdate1);
            dateDeduzida.setTime(sdate2);
            deltaMultiplaSinal = -1;
        }

        // Soma os dias dos meses entre as 2 datas.
        months = 0;
        // Adds the full length of each month the earlier date passes until it reaches the later
        // date's month, so months holds days, not months. Checking the year first keeps this right
        // across a year change: November to February adds 30 + 31 + 31.
        while (dateDeduzida.get(Calendar.YEAR) < dateInt.get(Calendar.YEAR) ||
                dateDeduzida.get(Calendar.MONTH) < dateInt.get(Calendar.MONTH))
        {

            months = months + dateDeduzida.getActualMaximum(Calendar.DAY_OF_MONTH);
            dateDeduzida.add(Calendar.MONTH, 1);
        }

        // After the sign is applied, the day-of-month difference is taken in argument order (date2
        // minus date1), which carries its own sign.
        deltaMultiplaSinal = months * deltaMultiplaSinal;

        // Conta o resto (em dias de 1 mês), entre as 2 datas.
        deltaResto = (date2.get(Calendar.DAY_OF_MONTH) - date1.get(Calendar.DAY_OF_MONTH));

        // Conta a variação total em dias entre as 2 datas.
        deltaTotal = deltaMultiplaSinal + deltaResto;

        return deltaTotal;

    }// Método "capturaQuantidadeDias" - END -

    //Método "isHoraPosterior" - Verifica se se está a definir um hora já ultrapassada ou ainda a decorrer.
    public static boolean isHoraPosterior(int definedHour, int definedMinute)
    {

        // Builds today's date at the given hour and minute with zero seconds; the result is true
        // only when that moment is strictly after now, so 14:30 asked at 14:30:20 gives false.
        Calendar defineCalendar = Calendar.getInstance();
        defineCalendar.set(Calendar.HOUR_OF_DAY, definedHour);
        defineCalendar.set(Calendar.MINUTE, definedMinute);
        defineCalendar.set(Calendar.SECOND, 0);

        if(defineCalendar.getTimeInMillis() > System.currentTimeMillis())
        {
            // true = a hora definida é posterior à hora atual.
            return true;
        }

        // false = a hora definida já foi ultrapassada.
        return false;
    }//isHoraPosterior - END -


    // Método: "inverteData".
    public static String inverteData (String inversDay)
    {

        String dataResult = "";
        String simbol = null;
        String[] sData;

        // "/" is tried first, then "-"; a string with neither comes back as it is. The split must
        // give at least three parts or sData[2] throws ArrayIndexOutOfBoundsException, and parts
        // after the third are dropped: "a/b/c" becomes "c/b/a".
        simbol = "/";

        if(!inversDay.contains("/"))
        {
            if(inversDay.contains("-"))
            {
                simbol = "-";
            } else {
                simbol = null;
            }
        }

        if(simbol != null)
        {
            sData = inversDay.split(simbol);
            dataResult = sData[2]+simbol+sData[1]+simbol+sData[0];
        } else {
            return inversDay;
        }

        return dataResult;
    }//inverteData - END -



    //Funções Gerais
    /**
     * Verifica se o String enviado é composto apenas por dígitos
     * return 'true' se todos os caracteres forem dígitos ou 'false' se não.
     */
    public static boolean isDigito (String str)
    {
        // An empty string gives true because the loop never runs; Character.isDigit also accepts
        // Unicode digits outside ASCII 0–9, and no length limit applies.
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }






}
