/*
 * Holds constants only: time spans in milliseconds, a job ID, alarm IDs, intent action strings and
 * activity request codes.
 */
package welrovo.vitor.healthreminder.dados;

public class ApoioIDs
{


    /*****************************
     --------------  IntervalTimes  --------------
     ******************************/
    public static final long INTERVAL_ONE_MINUTE    = (60 * 1000); // 1 minuto
    /**
     * 15 × 60 × 1000 = 900,000 ms, computed in int; the casts on the next lines make those
     * products long, though each of these values would also fit in an int.
     */
    public static final long INTERVAL_FIFTEEN_MINUTES    = (15 * 60 * 1000); // 15 minutos
    public static final long INTERVAL_HALF_HOUR     = (long)30 * 60 * 1000; // meia hora
    public static final long INTERVAL_1_HOUR        = (long)60 * 60 * 1000; // 1 hora
    public static final long INTERVAL_2_HOUR        = (long)120 * 60 * 1000; // 2 horas
    public static final long INTERVAL_4_HOUR        = (long)240 * 60 * 1000; // 4 horas
    public static final long INTERVAL_HALF_DAY      = (long)12 * 60 * 60 * 1000; // Meio dia
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the same span as AlarmManager.INTERVAL_DAY.
     */
    public static final long INTERVAL_DAY           = (long)24 * 60 * 60 * 1000; // 1 dia


    /*****************************
     --------------  JobScheduler  --------------
     ******************************/
    // Jobservice - ID
        public static final int JOB_SERVICE_ID                            = 27021972;

    /*******************************
     --------------   AlarmManager   -------------
     ********************************/
    public static final int MOSTRA_ALARME_ID                              = 27021973;
    /**
     * A PendingIntent's identity includes its request code, so when these serve as request codes,
     * distinct values keep two alarms aimed at the same receiver from replacing each other.
     * AlarmeActivity also uses MOSTRA_ALARME_ID as the ID of its ringing-alarm notification.
     */
    public static final int VERIFICACAO_DIARIA_ID                         = 27021974;


    /*******************************
     --------------   PendingIntent  --------------
     ********************************/
    // Actions intent
    public static final String ACAO_MOSTRA_ALARME                         = "ACAO_MOSTRA_ALARME";
    /**
     * Each action string equals its constant's name; the action is part of the Intent match that
     * PendingIntent lookups rely on.
     */
    public static final String ACAO_VERIFICACAO_DIARIA                    = "ACAO_VERIFICACAO_DIARIA";


    /*******************************
     --------------    INTENTS    --------------
     ********************************/
    public static final int REQUEST_CODE_RINGTONE_MANAGER                 = 1;


    /*******************************
     --------------  REQUEST_CODE_MANAGE_OVERLAY_PERMISSION  --------------
     ********************************/
    public static final int REQUEST_CODE_MANAGE_OVERLAY_PERMISSION        = 2;


    /*******************************
     --------------  CONSTANTES GERAIS  --------------
     ********************************/
    private static final long ONE_DAY_INTERVAL      = 24 * 60 * 60 * 1000L; // 1 dia
    private static final long ONE_WEEK_INTERVAL     = 7 * 24 * 60 * 60 * 1000L; // 1 semana


}
