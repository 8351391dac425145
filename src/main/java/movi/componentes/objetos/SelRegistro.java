/*
 * Shows the given item texts in a simple list dialog titled titulo. Picking one sends its
 * zero-based position to listener, and Cancelar closes the dialog without calling it.
 */
package movi.componentes.objetos;

import android.app.AlertDialog;
import android.content.DialogInterface;

import movi.componentes.Aplicacao;

/**
 * A list to pick one item from; the listener gets the picked position as a decimal string.
 */
public class SelRegistro {

    public SelRegistroAdapter.SelRegistroListener listener;
    private Aplicacao app;
    private String titulo;
    private String[] itens;

    public SelRegistro(Aplicacao app, String titulo, Object dados, String[] itens, Object campos, Object filtro, String campoCodigo,
                       String campoDescricao, String valorInicial, boolean multiplo, String textoBusca, boolean permiteBusca) {
        this.app = app;
        this.titulo = titulo;
        this.itens = itens;
    }

    public void Show() {
        new AlertDialog.Builder(app.ctx).setTitle(titulo).setItems(itens, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is sent as text, so the third item gives "2". With no listener set,
                // the pick is ignored.
                if (listener != null) listener.onSelected(which + "");
            }
        }).setNegativeButton("Cancelar", null).show();
    }
}
