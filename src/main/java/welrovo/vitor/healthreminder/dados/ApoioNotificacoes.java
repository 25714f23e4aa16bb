/*
 * Builds and posts the app's alarm notifications and supplies the channels they need.
 * notificaAlarmeAgendado shows the time of the next scheduled alarm, and notificaAlarmeTocando
 * shows an ongoing notice while the alarm rings. Both send their button to
 * IntentServiceCancelaAlarmeManager with the notification ID in the extras, and the
 * notfication_button value tells the two cases apart. Both post on channel ID sinalizaAlarmeID,
 * which is created at low importance on Android O and later. apagaNotificacao removes a posted
 * notification by the same integer ID given to notify.
 */
package welrovo.vitor.healthreminder.dados;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import welrovo.vitor.healthreminder.R;
import welrovo.vitor.healthreminder.services.IntentServiceCancelaAlarmeManager;

//-------------------------------------------------------------------------------------
public class ApoioNotificacoes {
//-------------------------------------------------------------------------------------
    public static void notificaAlarmeAgendado(Context contexto, String horarioProxAlarme, int idDaNotificacao) {
        // Below Android O this is null and no channel is registered, and older platforms ignore
        // the builder's channel ID.
        NotificationChannel channel = ApoioNotificacoes.criaCanal_LOW("sinalizaAlarmeID", "Sinaliza Alarme");
        // The time must be an hours:minutes string, because a value without a colon has no index 1
        // and throws. For 7:5 the parts are 7 and 5, and each goes through Apoio.regularizaNumero
        // before it is shown.
        String[] horarioArray = horarioProxAlarme.split(":");
        String horas   = Apoio.regularizaNumero( horarioArray[0] );
        String minutos = Apoio.regularizaNumero( horarioArray[1] );
        // Tapping the notification opens the app's launcher activity. NEW_TASK is needed because
        // the start comes from outside an Activity, and CLEAR_TOP drops any activities above an
        // existing instance.
        Intent intent = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching activity PendingIntent and
        // updates its extras instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity( contexto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        Bitmap imagemLargeIcon = BitmapFactory.decodeResource( contexto.getResources(), R.mipmap.ic_launcher );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(contexto, "sinalizaAlarmeID" );
        builder.setTicker( contexto.getResources().getString(R.string.str_8) );
        builder.setContentTitle( contexto.getResources().getString(R.string.str_8) );
        builder.setContentText( contexto.getResources().getString(R.string.mensg_1) + " " + horas+":"+minutos + " " + contexto.getResources().getString(R.string.mensg_2) );
        // setColor and the vector small icon apply only from Lollipop, and older versions use the
        // launcher mipmap as the small icon. The large icon is added only from Android N.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
            builder.setColor( ContextCompat.getColor(contexto, R.color.colorPrimary) );
            builder.setSmallIcon(R.drawable.ic_hospital_1);
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ) { builder.setLargeIcon( imagemLargeIcon ); }
        }else{ builder.setSmallIcon( R.mipmap.ic_launcher ); }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        //--------------------
        Intent bIntentCancela = new Intent(contexto, IntentServiceCancelaAlarmeManager.class);
        // The cancelar tag separates this button from the parar button of notificaAlarmeTocando,
        // and the notification ID is sent under both ID keys.
        bIntentCancela.putExtra("notfication_button", "notfication_button_cancelar");
        bIntentCancela.putExtra("notificacaoID", idDaNotificacao);
        bIntentCancela.putExtra("alarmManagerID", idDaNotificacao);
        bIntentCancela.putExtra("acaoIntent", ApoioIDs.ACAO_MOSTRA_ALARME);
        // PendingIntent matching ignores extras, so this intent and the stop intent in
        // notificaAlarmeTocando resolve to one PendingIntent: both target the same service with
        // request code 0. FLAG_CANCEL_CURRENT cancels the earlier one, so only the most recently
        // posted button of the two can send.
        PendingIntent pEventoCancela = PendingIntent.getService(contexto, 0, bIntentCancela, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_close_circle, contexto.getResources().getString(R.string.str_10), pEventoCancela);
        //--------------------
        NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering the channel right before notify makes sure it exists on Android O and later.
        // Creating an existing ID again does not change the importance the channel already has.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) { if( channel != null ){notificationManager.createNotificationChannel(channel);} }
        // Posting with an ID that is already showing replaces that notification, so the scheduled
        // and ringing notices share one slot when they get the same ID.
        notificationManager.notify( idDaNotificacao, builder.build() );
    }
//-------------------------------------------------------------------------------------
    public static void notificaAlarmeTocando(Context contexto, int idDaNotificacao, String mensagem) {
        NotificationChannel channel = ApoioNotificacoes.criaCanal_LOW("sinalizaAlarmeID", "Sinaliza Alarme");
        Intent bIntentPara = new Intent(contexto, IntentServiceCancelaAlarmeManager.class);
        bIntentPara.putExtra("notfication_button", "notfication_button_parar");
        bIntentPara.putExtra("notificacaoID", idDaNotificacao);
        bIntentPara.putExtra("alarmManagerID", idDaNotificacao);
        bIntentPara.putExtra("acaoIntent", ApoioIDs.ACAO_MOSTRA_ALARME);
        PendingIntent pendingIntentPara = PendingIntent.getService( contexto, 0, bIntentPara, PendingIntent.FLAG_CANCEL_CURRENT );
        Bitmap imagemLargeIcon = BitmapFactory.decodeResource( contexto.getResources(), R.mipmap.ic_launcher );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(contexto, "sinalizaAlarmeID" );
        builder.setTicker( contexto.getResources().getString(R.string.str_8) );
        builder.setContentTitle( contexto.getResources().getString(R.string.str_8) );
        // A null or empty mensagem falls back to the alarmAct_str1 string resource.
        if( mensagem != null && mensagem.length()>0){
            builder.setContentText( mensagem );
        }else{
            builder.setContentText( contexto.getResources().getString(R.string.alarmAct_str1) );
        }
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
            builder.setColor( ContextCompat.getColor(contexto, R.color.colorPrimary) );
            builder.setSmallIcon(R.drawable.ic_hospital_1);
            if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ) { builder.setLargeIcon( imagemLargeIcon ); }
        }else{ builder.setSmallIcon( R.mipmap.ic_launcher ); }
        // Tapping the body and pressing the action button send the same stop PendingIntent.
        builder.setContentIntent(pendingIntentPara);
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away while the alarm rings, and
        // auto-cancel still removes it when it is tapped.
        builder.setOngoing(true);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.addAction(R.drawable.ic_close_circle, contexto.getResources().getString(R.string.str_9), pendingIntentPara);
        NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) { if( channel != null ){notificationManager.createNotificationChannel(channel);} }
        notificationManager.notify(idDaNotificacao, builder.build());
    }
//-------------------------------------------------------------------------------------
    public static void apagaNotificacao(Context contexto, int idNotificacao){
        Log.i("Quenzo", "ApoioNotificacoes-apagaNotificacao: "+idNotificacao );
        NotificationManager notificationManager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an ID with no posted notification does nothing.
        notificationManager.cancel( idNotificacao );
    }
//-------------------------------------------------------------------------------------
    public static NotificationChannel criaCanal_HIGH(String canalID, String nomeApresentado){
        NotificationChannel channel;
        // The criaCanal variants differ only in importance. Each returns null below Android O, so
        // callers must check for null before registering the channel.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            int importancia = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel( canalID, nomeApresentado, importancia );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }else{ channel = null; }
        return channel;
    }
//-------------------------------------------------------------------------------------
    public static NotificationChannel criaCanal_DEFAULT(String canalID, String nomeApresentado){
        NotificationChannel channel;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            int importancia = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel( canalID, nomeApresentado, importancia );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }else{ channel = null; }
        return channel;
    }
//-------------------------------------------------------------------------------------
    public static NotificationChannel criaCanal_LOW(String canalID, String nomeApresentado){
        NotificationChannel channel;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            int importancia = NotificationManager.IMPORTANCE_LOW;
            channel = new NotificationChannel( canalID, nomeApresentado, importancia );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        }else{ channel = null; }
        return channel;
    }
//-------------------------------------------------------------------------------------
}//public class ApoioNotificacoes {
//-------------------------------------------------------------------------------------
