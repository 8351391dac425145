/*
 * Adds a search panel on top of gridParent with a text box, a search button and a result list.
 * Each search calls the server on a background thread; back on the main thread, it fills the list
 * with client names from the returned array, which is kept in resultado. Tapping a name removes
 * the panel and passes the matching client's code and name to listener, so list positions must
 * keep matching resultado.Clientes.
 */
package movi.componentes.cliente;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * Searches the server's clients by name or document, over the given parent; picking one gives
 * listener its code and name.
 */
public class BuscaClienteDMS {

    public Constantes.DataSelectedListener listener;

    private Aplicacao app;
    private String tipo;
    private Geral.TBuscaClientesResultado resultado;

    public BuscaClienteDMS(Aplicacao app, String tipo) {
        this.app = app;
        this.tipo = tipo;
    }

    public void Show(final RelativeLayout gridParent) {
        // Inflated with attachToRoot false so its layout params come from gridParent. The panel is
        // added only after all its controls are wired.
        final View painel = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_painel, gridParent, false);
        ((TextView) painel.findViewById(R.id.lblTituloPainel)).setText("Selecionar " + tipo.toLowerCase());
        painel.findViewById(R.id.btnFecharPainel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only removes the view; listener is not called.
                gridParent.removeView(painel);
            }
        });
        LinearLayout conteudo = painel.findViewById(R.id.pnlConteudo);
        final EditText txtBusca = new EditText(app.ctx);
        txtBusca.setHint("Nome ou documento");
        conteudo.addView(txtBusca);
        Button btnBuscar = new Button(app.ctx);
        btnBuscar.setText("Buscar");
        conteudo.addView(btnBuscar);
        final ListView lista = new ListView(app.ctx);
        conteudo.addView(lista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel is removed first; then listener gets the code and name of the client
                // at the same index as the tapped row.
                gridParent.removeView(painel);
                listener.onSelected(resultado.Clientes[position].CodigoCliente, resultado.Clientes[position].Nome);
            }
        });
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the main thread before the worker starts, because views must
                // not be touched from the worker.
                final String texto = txtBusca.getText().toString();
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    public void run() {
                        resultado = app.BuscaClientesDMS(texto);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The result arrives after an unknown delay, so nothing is updated
                                // if the screen is closing.
                                if (app.ut.IsFinishing()) return;
                                if (resultado.Erro) {
                                    app.ut.MensagemAviso(resultado.MensagemErro);
                                    return;
                                }
                                // An empty result still gets an empty adapter below, which clears
                                // names left from a previous search.
                                if (resultado.Clientes.length == 0) app.ut.MensagemAviso("Nenhum cliente encontrado.");
                                ArrayAdapter<String> itens = new ArrayAdapter<>(app.ctx, android.R.layout.simple_list_item_1);
                                // Names are added in array order, which keeps position i on screen
                                // equal to index i in resultado.Clientes.
                                for (Geral.TCliente cliente : resultado.Clientes) itens.add(cliente.Nome);
                                lista.setAdapter(itens);
                            }
                        });
                    }
                }).start();
            }
        });
        gridParent.addView(painel);
    }
}
