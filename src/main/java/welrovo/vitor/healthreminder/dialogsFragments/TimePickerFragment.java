package welrovo.vitor.healthreminder.dialogsFragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {

    private int hora, minutos;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        //(getArguments() != null) => o parâmetro passado na criação do Fragment
        if( getArguments() != null ){
            this.hora = getArguments().getInt("hora");
            this.minutos = getArguments().getInt("minutos");
        }else{
            //sem argumentos, usa a hora do dispositivo como default
            Calendar calendario = Calendar.getInstance();
            hora = calendario.get(Calendar.HOUR_OF_DAY);
            minutos = calendario.get(Calendar.MINUTE);
        }
        //o formato de 24 horas segue a configuração do dispositivo
        return new TimePickerDialog( getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), this.hora, this.minutos, DateFormat.is24HourFormat(getActivity()) );
    }
}
