/*
 * Builds a centered TextView tab whose top icon and text color switch between a normal look and a
 * selected look. Seleciona applies the look and sets the selected state.
 */
package movi.componentes.objetos;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import movi.componentes.Aplicacao;

/**
 * A tab of a Rotator: its text over its icon, the filled icon while selected.
 */
public class ButtonTab {

    public TextView content;
    private int icone, iconeSelecionado;

    public ButtonTab(Aplicacao app, String texto, int icone, int iconeSelecionado) {
        this.icone = icone;
        this.iconeSelecionado = iconeSelecionado;
        content = new TextView((Activity) app.ctx);
        content.setText(texto);
        content.setGravity(Gravity.CENTER);
        content.setPadding(8, 12, 8, 12);
        // The tab starts with the unselected look; Rotator selects one tab after building.
        Seleciona(false);
    }

    public void Seleciona(boolean selecionado) {
        // Icons are drawable resource ids placed above the text; passing 0 for the other sides
        // leaves them empty.
        content.setCompoundDrawablesWithIntrinsicBounds(0, selecionado ? iconeSelecionado : icone, 0, 0);
        content.setTextColor(Color.parseColor(selecionado ? "#1565C0" : "#757575"));
        content.setSelected(selecionado);
    }
}
