package welrovo.vitor.healthreminder.dados;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helper for the soft keyboard.
 */
public class ApoioTeclado
{

    //Método "fechaTecladoVirtual" - Fecha o teclado virtual aberto para a janela da View.
    public static void fechaTecladoVirtual(Activity activity, View view)
    {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }//fechaTecladoVirtual - END -

}
