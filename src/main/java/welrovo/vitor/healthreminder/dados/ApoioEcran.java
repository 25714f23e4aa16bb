package welrovo.vitor.healthreminder.dados;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

/**
 * Static helpers to lock or unlock orientation and to keep the screen on.
 */
public class ApoioEcran
{

    /******************************************
    --------------  Métodos  --------------
    *******************************************/

    //Método "bloqueiaOrientacaoEcran" - Bloqueia o Ecrã na Horizontal ou Vertical de acordo com a posição do telemóvel na altura da ativação do bloqueio.
    public static void bloqueiaOrientacaoEcran(Activity activity)
    {

        if(activity!=null)
        {

            //Recebe a Orientação do ecrã.
            String orientacao = verificaOrientacao(activity);


            //Verifica em que modo é que o ecrã se deve manter Bloqueado.
            if (orientacao.equals("PORTRAIT"))
            {
                // PORTRAIT and LANDSCAPE are fixed, not sensor based, so an upside-down device is
                // locked to the normal orientation.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloquea o ecrã em modo Vertical.
            } else if (orientacao.equals("LANDSCAPE")){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Bloquea o ecrã em modo Horizontal.
            }

        }

    }//bloqueiaOrientacaoEcran - END -

    //Método "desbloqueiaOrientacaoEcran" - Remove o bloqueio da orientação do ecrã.
    public static void desbloqueiaOrientacaoEcran(Activity activity)
    {

        if(activity!=null)
        {

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // Desbloqueia a orientação do ecrã.

        }

    }//desbloqueiaOrientacaoEcran - END -



    // Método: verificaOrientacao
    public static String verificaOrientacao(Activity activity)
    {

        String orientacao;

        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            orientacao = "PORTRAIT";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Any other configuration orientation yields null.
            orientacao = "LANDSCAPE";
        } else {
            // Callers compare with "PORTRAIT".equals style checks on the result, and
            // bloqueiaOrientacaoEcran calls orientacao.equals, which throws on null.
            orientacao = null;
        }

        return orientacao;

    }//verificaOrientacao - END -

    //Coloca o ecrã Sempre Ligado enquanto a Activity estive disponivel.
    public static void ecranSempreLigado(Activity activity)
    {
        if(activity!=null)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }// ecranSempreLigado() - END -

    //Permite que o ecrã volte a desligar normalmente.
    public static void ecranVoltaDesligar(Activity activity)
    {
        if(activity!=null)
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }// ecranVoltaDesligar() - END -

}
