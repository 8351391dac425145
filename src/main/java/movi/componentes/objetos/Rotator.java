/*
 * Stacks the given views in one FrameLayout under a row of tabs, pairing telas.get(i) with
 * botoes.get(i), and shows one view at a time. Each tab's click calls Mostra with its index, which
 * hides the other views and updates the look of every tab. The built layout is exposed in content.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import movi.componentes.Aplicacao;

/**
 * Views shown one at a time under a strip of tabs; the first is shown at start.
 */
public class Rotator {

    public View content;
    private ArrayList<View> telas;
    private ArrayList<ButtonTab> botoes;

    public Rotator(Aplicacao app, ArrayList<View> telas, boolean deslizar, ArrayList<ButtonTab> botoes) {
        this.telas = telas;
        this.botoes = botoes;
        Activity act = (Activity) app.ctx;
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout abas = new LinearLayout(act);
        FrameLayout area = new FrameLayout(act);
        // botoes must have at least as many entries as telas, since each index is read from both
        // lists.
        for (int i = 0; i < telas.size(); i++) {
            // A final copy of i, captured by the click listener.
            final int indice = i;
            // A view can have only one parent. It is detached from any earlier parent, or addView
            // would throw.
            if (telas.get(i).getParent() != null) ((ViewGroup) telas.get(i).getParent()).removeView(telas.get(i));
            area.addView(telas.get(i), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Width 0 with weight 1 gives every tab an equal share of the row.
            abas.addView(botoes.get(i).content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            botoes.get(i).content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mostra(indice);
                }
            });
        }
        layout.addView(abas, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the view area take all the space left under the tabs.
        layout.addView(area, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content = layout;
        Mostra(0);
    }

    public void Mostra(int indice) {
        for (int i = 0; i < telas.size(); i++) {
            // An index outside the list hides all views and deselects all tabs.
            telas.get(i).setVisibility(i == indice ? View.VISIBLE : View.GONE);
            botoes.get(i).Seleciona(i == indice);
        }
    }
}
