/*
 * Fetches the time slots for one company and date from the server on a background thread, then, on
 * the main thread, lists them in a dialog. Tapping an entry hands that slot to
 * OnHorarioSelecionado. The fetched result is kept in a field, so the click handler indexes into
 * the same array the labels were built from. RemoverTela dismisses the dialog if one was shown.
 */
package movi.componentes.agenda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * The consultants' free slots of the company on the date, from the server; picking one gives
 * OnHorarioSelecionado its TMobBlocoHorario.
 */
public class SelecaoHorarioVendedor {

    public Constantes.DataSelectedObject OnHorarioSelecionado;

    private Aplicacao app;
    private int idEmpresa;
    private Date data;
    private AlertDialog dialog;
    private Geral.TBuscaHorariosResultado resultado;

    public SelecaoHorarioVendedor(Aplicacao app, int idEmpresa, Date data, int idVendedor, long contato, boolean apenasLivres) {
        this.app = app;
        this.idEmpresa = idEmpresa;
        this.data = data;
    }

    public void Show() {
        // The handler is bound to the main looper, so the dialog work, which touches views, runs
        // on the UI thread after the network call finishes off it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // The date goes to the server as text with the pattern dd/MM/yyyy: two-digit day
                // and month, then a four-digit year.
                resultado = app.BuscaHorariosVendedores(idEmpresa, app.ut.dateToString(data, "dd/MM/yyyy"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after an unknown delay, so the screen may already be closing;
                        // in that case the result is dropped.
                        if (app.ut.IsFinishing()) return;
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            return;
                        }
                        if (resultado.Horarios.length == 0) {
                            app.ut.MensagemAviso("Nenhum horário disponível nesta data.");
                            return;
                        }
                        String[] itens = new String[resultado.Horarios.length];
                        for (int i = 0; i < itens.length; i++) {
                            // Each label reads start, a dash, end, then the consultant's name.
                            // Index i of the labels matches index i of resultado.Horarios, which
                            // onClick relies on.
                            itens[i] = resultado.Horarios[i].HoraIni + " - " + resultado.Horarios[i].HoraFim + " " + resultado.Horarios[i].NomeVendedor;
                        }
                        dialog = new AlertDialog.Builder(app.ctx).setTitle("Horários disponíveis").setItems(itens, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                OnHorarioSelecionado.onSelected(resultado.Horarios[which], "");
                            }
                        }).setNegativeButton("Cancelar", null).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing when no list dialog was built, for example when Show ended on an error or an
     * empty result, or the fetch has not returned yet.
     */
    public void RemoverTela() {
        if (dialog != null) dialog.dismiss();
    }
}
