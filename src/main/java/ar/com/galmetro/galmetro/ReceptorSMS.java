package ar.com.galmetro.galmetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the text of each SMS that arrives to the Principal on screen. Before any Principal has
 * started it does nothing.
 */
public class ReceptorSMS extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Principal principal = Principal.instance();
        if (principal == null) {
            return;
        }
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            principal.Refrescar(sms.getMessageBody());
        }
    }
}
