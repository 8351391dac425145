/*
 * Lays a panel with an empty ListView over gridParent right away, then fetches the client's
 * vehicles on a worker thread and fills the list on the main thread. Tapping a real vehicle
 * removes the panel and calls listener with 0 and that vehicle's chassis. The close button only
 * removes the panel. `resultado` is written by the worker and read later both by the posted
 * runnable and by the click handler.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;

/**
 * The client's vehicles from the server, over gridParent; picking one gives listener its chassis.
 */
public class VeiculosCliente {

    /**
     * Called without a null check when a vehicle is tapped, so it must be set before that.
     */
    public Constantes.DataRefreshedListener listener;

    private Aplicacao app;
    private long idClienteDMS;
    private RelativeLayout gridParent;
    /**
     * Held as a field so that the close button and a vehicle tap remove the same panel.
     */
    private View painel;
    private Geral.TBuscaVeiculosClienteResultado resultado;

    public VeiculosCliente(Aplicacao app, long idClienteDMS, RelativeLayout gridParent, int empresa, int revenda, int idEmpresaGrupo, String filtro) {
        this.app = app;
        this.idClienteDMS = idClienteDMS;
        this.gridParent = gridParent;
    }

    public void Show() {
        painel = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_painel, gridParent, false);
        ((TextView) painel.findViewById(R.id.lblTituloPainel)).setText("Veículos do cliente");
        painel.findViewById(R.id.btnFecharPainel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridParent.removeView(painel);
            }
        });
        final ListView lista = new ListView(app.ctx);
        ((LinearLayout) painel.findViewById(R.id.pnlConteudo)).addView(lista);
        // The panel is shown before the fetch starts, so it is on screen, empty, while the request
        // runs.
        gridParent.addView(painel);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // This blocking server call runs on the new thread, not on the main thread.
                resultado = app.BuscaVeiculosCliente(idClienteDMS);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing, nothing is shown or changed.
                        if (app.ut.IsFinishing()) return;
                        if (resultado.Erro) {
                            // On error the panel stays open with an empty list until it is closed.
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            return;
                        }
                        ArrayAdapter<String> itens = new ArrayAdapter<>(app.ctx, android.R.layout.simple_list_item_1);
                        // Each row shows model and plate, with the chassis on a second line.
                        for (Geral.TVeiculo veiculo : resultado.Veiculos) itens.add(veiculo.Modelo + " " + veiculo.Placa + "\n" + veiculo.Chassi);
                        // With no vehicles, a single placeholder row fills the list. Its position
                        // 0 is not below a length of 0, so tapping it does nothing.
                        if (resultado.Veiculos.length == 0) itens.add("Nenhum veículo encontrado.");
                        lista.setAdapter(itens);
                        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only positions below the array length match a vehicle: with 3
                                // vehicles, positions 0 to 2 pick one.
                                if (position >= resultado.Veiculos.length) return;
                                gridParent.removeView(painel);
                                listener.onDataRefreshed(0, resultado.Veiculos[position].Chassi);
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
