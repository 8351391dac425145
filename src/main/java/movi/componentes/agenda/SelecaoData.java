/*
 * Shows a DatePickerDialog that opens on today's date and passes the picked date to listener,
 * turning the picker's month, which counts from 0, into 1 to 12. listener must be set before the
 * user picks; RemoverTela closes the dialog if one was shown.
 */
package movi.componentes.agenda;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

/**
 * A date picker over the screen; listener gets "dd/MM/yyyy", the year, the month (1 to 12) and the day.
 */
public class SelecaoData {

    public Constantes.DateSelectedListener listener;

    private Aplicacao app;
    private DatePickerDialog dialog;

    public SelecaoData(Aplicacao app, boolean permitePassado, int diasLimite, boolean exibeTitulo) {
        this.app = app;
    }

    public void Show() {
        Calendar hoje = Calendar.getInstance();
        dialog = new DatePickerDialog(app.ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int ano, int mes, int dia) {
                // Example: day 5 of the picker's month 0 gives text starting "05/01/" and mes 1.
                listener.onSelected(String.format("%02d/%02d/%04d", dia, mes + 1, ano), ano, mes + 1, dia);
            }
        }, hoje.get(Calendar.YEAR), hoje.get(Calendar.MONTH), hoje.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public void RemoverTela() {
        if (dialog != null) dialog.dismiss();
    }
}
