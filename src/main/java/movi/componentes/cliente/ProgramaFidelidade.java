/*
 * Fetches loyalty data on a background thread for the client stored in the app settings, then
 * shows the name and points in a dialog on the main thread. An error result shows the server's
 * message instead.
 */
package movi.componentes.cliente;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import movi.componentes.Aplicacao;
import movi.componentes.Geral;

/**
 * The client's loyalty card: name and points from the server.
 */
public class ProgramaFidelidade {

    private Aplicacao app;
    private Geral.TFidelidadeResultado resultado;

    public ProgramaFidelidade(Aplicacao app, int idPrograma) {
        this.app = app;
    }

    public void Show() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // The client is read from the settings at the moment Show runs.
                resultado = app.BuscaFidelidade(app.Configuracoes.IdClienteDMS);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            return;
                        }
                        // For example, a name N with 150 points shows N on one line and "150
                        // pontos" below it.
                        new AlertDialog.Builder(app.ctx).setTitle("Cartão Fidelidade")
                                .setMessage(resultado.Nome + "\n" + resultado.Pontos + " pontos").setPositiveButton("OK", null).show();
                    }
                });
            }
        }).start();
    }
}
