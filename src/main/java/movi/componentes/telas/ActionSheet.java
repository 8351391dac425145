/*
 * Builds the whole Dialog in the constructor: a title, one button per TBotao, and a cancel button;
 * Show only displays it. Each button's background is a GradientDrawable taken from the TBotao's
 * colours and corner radius, white with a grey border when those are empty. Any button closes the
 * dialog first and then, if a listener is set, passes it the button's index.
 */
package movi.componentes.telas;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

/**
 * A title over one button per TBotao and a cancel button. A button gives the listener its
 * 0-based index; cancel closes without calling it.
 */
public class ActionSheet {

    /**
     * Read at click time, so it can be set after construction; when it is null, a tap only closes
     * the dialog.
     */
    public Constantes.DataSelectedInteger listener;
    private Dialog dialog;

    public ActionSheet(Aplicacao app, String titulo, ArrayList<Geral.TBotao> botoes, String textoCancelar, boolean multiplo) {
        dialog = new Dialog(app.ctx);
        LinearLayout layout = new LinearLayout(app.ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        TextView lblTitulo = new TextView(app.ctx);
        lblTitulo.setText(titulo);
        lblTitulo.setPadding(0, 0, 0, 16);
        layout.addView(lblTitulo);
        for (int i = 0; i < botoes.size(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int indice = i;
            Geral.TBotao botao = botoes.get(i);
            Button btn = new Button(app.ctx);
            btn.setText(botao.Texto);
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
            // every colour given must be in a form it accepts, such as "#RRGGBB".
            if (!Utils.StringEmpty(botao.CorTexto)) btn.setTextColor(Color.parseColor(botao.CorTexto));
            GradientDrawable fundo = new GradientDrawable();
            fundo.setColor(Color.parseColor(Utils.StringEmpty(botao.CorFundo) ? "#FFFFFF" : botao.CorFundo));
            // CornerRadious is taken in dp and turned into pixels: 8 at density 2.0 gives 16 px.
            fundo.setCornerRadius(botao.CornerRadious * app.ctx.getResources().getDisplayMetrics().density);
            // The border width of 2 is in pixels and does not scale with density.
            fundo.setStroke(2, Color.parseColor(Utils.StringEmpty(botao.CorBorda) ? "#BDBDBD" : botao.CorBorda));
            btn.setBackground(fundo);
            if (botao.IconeInt != 0) {
                // mutate() gives this button its own copy of the drawable, so the tint does not
                // change other uses of the same resource.
                Drawable icone = app.ctx.getDrawable(botao.IconeInt).mutate();
                if (!Utils.StringEmpty(botao.IconTintColor)) icone.setColorFilter(Color.parseColor(botao.IconTintColor), PorterDuff.Mode.SRC_IN);
                // The icon goes to the left of the text.
                btn.setCompoundDrawablesWithIntrinsicBounds(icone, null, null, null);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // another dialog.
                    dialog.dismiss();
                    if (listener != null) listener.onSelected(indice, "");
                }
            });
            layout.addView(btn);
        }
        Button cancelar = new Button(app.ctx);
        cancelar.setText(textoCancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(cancelar);
        // The Dialog stays cancelable, so the back key also closes it without calling the
        // listener.
        dialog.setContentView(layout);
    }

    public void Show() {
        dialog.show();
    }
}
