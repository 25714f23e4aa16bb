package welrovo.vitor.healthreminder.dados;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Static helpers for the permission to draw over other apps, which the ringing screen needs.
 */
public class ApoioPermissoes
{

    //Método "verificaPermSobreporOutrasAplicacoes" - Verifica se a aplicação pode sobrepor-se a outras aplicações.
    public static boolean verificaPermSobreporOutrasAplicacoes(Activity activity)
    {
        // Below API 23 the permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.canDrawOverlays(activity);
        }
        return true;
    }//verificaPermSobreporOutrasAplicacoes - END -

    //Método "abreAtividadePermSobreporOutrasAplicacoes" - Abre o ecrã do sistema que concede a permissão.
    public static void abreAtividadePermSobreporOutrasAplicacoes(Context context, Activity activity)
    {
        // The result arrives in the activity's onActivityResult with this request code.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        activity.startActivityForResult(intent, ApoioIDs.REQUEST_CODE_MANAGE_OVERLAY_PERMISSION);
    }//abreAtividadePermSobreporOutrasAplicacoes - END -

}
