/*
 * Builds explicit broadcast intents that pair a target class with an action. Both alarm variants
 * target ReceverAlarme, and alarmManagerIsAtivo rebuilds its lookup intent through
 * criaIntentParaAlarmManagerAlarme, so it matches intents built here with the same action.
 */
package welrovo.vitor.healthreminder.dados;

import android.content.Context;
import android.content.Intent;

import welrovo.vitor.healthreminder.receivers.ReceverAlarme;

public class ApoioIntents
{


    public static Intent criaIntentParaAlarmManager(Context context, Class destino, String acao)
    {
        Intent intent = new Intent(context, destino);
        intent.setAction(acao);

        return intent;
    }

    public static Intent criaIntentParaAlarmManagerAlarme(Context context, String acao)
    {
        Intent intent = new Intent(context, ReceverAlarme.class);

        intent.setAction(acao);

        return intent;
    }

    public static Intent criaIntentParaAlarmManagerVerificacaoDiaria(Context context, String acao)
    {
        Intent intent = new Intent(context, ReceverAlarme.class);

        intent.setAction(acao);

        return intent;
    }
}
