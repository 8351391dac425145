/*
 * Shows the chassis' periodic maintenance list in a panel laid over gridParent, and on close
 * reports whether the list changed. Periodicos sets its list's adapter later, so a global-layout
 * listener waits for an adapter before registering a DataSetObserver. Any change the adapter
 * reports sets `alterado`. The close button removes the panel and, only after a change, calls
 * updatedListener with 1 and the chassis.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;

/**
 * The chassis' periodic maintenance over gridParent, editable by swipes. Closing after a change
 * fires updatedListener.
 */
public class FichaSeguimentoManutencao {

    /**
     * Called without a null check, so it must be set before the panel is closed after a change.
     */
    public Constantes.DataRefreshedListener updatedListener;

    private Aplicacao app;
    private String chassi;
    private RelativeLayout gridParent;
    /**
     * `alterado` becomes true on the first onChanged and stays true. `observando` makes sure only
     * one observer is registered, although the global-layout callback runs on every layout pass.
     */
    private boolean alterado = false, observando = false;

    public FichaSeguimentoManutencao(Aplicacao app, String chassi, RelativeLayout gridParent, int empresa, int revenda, int idFicha) {
        this.app = app;
        this.chassi = chassi;
        this.gridParent = gridParent;
    }

    public void Show() {
        final View painel = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_painel, gridParent, false);
        ((TextView) painel.findViewById(R.id.lblTituloPainel)).setText("Manutenção periódica - " + chassi);
        final Periodicos periodicos = new Periodicos(app, 0, chassi, true);
        ((LinearLayout) painel.findViewById(R.id.pnlConteudo)).addView(periodicos.content);
        final ListView lista = periodicos.content.findViewById(R.id.listaPeriodicos);
        // The first load sets the list's adapter; every later change of its rows is an edit.
        lista.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes before the adapter exists do nothing; once the observer is
                // registered, every later pass returns here at once.
                if (observando || lista.getAdapter() == null) return;
                observando = true;
                lista.getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Any change the adapter reports counts as an edit, whatever caused it.
                        alterado = true;
                    }
                });
            }
        });
        painel.findViewById(R.id.btnFecharPainel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is removed first, so the listener runs with the panel already gone.
                gridParent.removeView(painel);
                if (alterado) updatedListener.onDataRefreshed(1, chassi);
            }
        });
        gridParent.addView(painel);
    }
}
