/*
 * Stores the message and title and builds a new AlertDialog each time Show is called, so Show can
 * be called more than once.
 */
package movi.componentes.telas;

import android.app.AlertDialog;
import android.content.DialogInterface;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

/**
 * A question with OK and Cancelar; only OK calls btnOklistener.
 */
public class TelaPergunta {

    public Constantes.OnBtnOk btnOklistener;
    private Aplicacao app;
    private String mensagem, titulo;

    public TelaPergunta(Aplicacao app, String mensagem) {
        // Uses "Pergunta" as the default title.
        this(app, mensagem, "Pergunta", false);
    }

    public TelaPergunta(Aplicacao app, String mensagem, String titulo, boolean destaque) {
        this.app = app;
        this.mensagem = mensagem;
        this.titulo = titulo;
    }

    public void Show() {
        new AlertDialog.Builder(app.ctx).setTitle(titulo).setMessage(mensagem)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener gets this object as the sender and the original message as
                        // the text; when it is null, OK only closes the dialog.
                        if (btnOklistener != null) btnOklistener.onSelected(TelaPergunta.this, mensagem);
                    }
                })
                .setNegativeButton("Cancelar", null).show();
    }
}
