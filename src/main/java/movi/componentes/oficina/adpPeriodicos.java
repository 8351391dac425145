/*
 * An ArrayAdapter over a copy of the table's row list that builds a new row view on each getView
 * call instead of reusing convertView. When allowed, a row's button sets the row's LOADING to "S"
 * and calls notifyDataSetChanged so the row redraws as "Atualizando...". It then passes the row's
 * km and its opposite status to listener.
 */
package movi.componentes.oficina;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Periodic maintenance rows: km, description and status, "Atualizando..." while LOADING is "S".
 * With editing on and the edit permission, each row has a button that asks for the other status
 * ("R" done, "P" pending) through listener.
 */
public class adpPeriodicos extends ArrayAdapter<ERPDataTable.ERPDataRow> {

    /**
     * Called without a null check when a button is tapped, so it must be set whenever buttons can
     * appear.
     */
    public Constantes.DataRefreshedListener listener;
    private Aplicacao app;
    private boolean editavel;

    public adpPeriodicos(ERPDataTable dt, Aplicacao app, boolean editavel) {
        // The list holding the rows is a new ArrayList, so adding or removing rows in dt later
        // does not change the adapter. The row objects themselves are shared, so SetValue on a row
        // also changes the row inside dt.
        super(app.ctx, 0, new ArrayList<>(dt.Rows));
        this.app = app;
        this.editavel = editavel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ERPDataTable.ERPDataRow row = getItem(position);
        LinearLayout linha = new LinearLayout(getContext());
        linha.setPadding(24, 16, 24, 16);
        linha.setBackgroundColor(Color.WHITE);
        TextView lbl = new TextView(getContext());
        // A row with KILOMETRAGEM 10000, DESCRICAO "Troca de óleo" and STATUS "P" reads "10000 km
        // - Troca de óleo" over "Pendente".
        lbl.setText(row.AsInteger("KILOMETRAGEM") + " km - " + row.AsString("DESCRICAO") + "\n"
                + (row.AsString("LOADING").equals("S") ? "Atualizando..." : NomeStatus(row.AsString("STATUS"))));
        // Pending rows are shown in bold.
        if (row.AsString("STATUS").equals("P")) lbl.setTypeface(null, Typeface.BOLD);
        // A width of 0 with weight 1 lets the label take all the width the button leaves free.
        linha.addView(lbl, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The permission is checked each time a row is built, so a change in permission shows on
        // the next redraw.
        if (editavel && app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) {
            // "R" switches to "P"; any other status, including those shown as "Prevista", switches
            // to "R".
            final String novoStatus = row.AsString("STATUS").equals("R") ? "P" : "R";
            Button btn = new Button(getContext());
            // The button is labelled with the status it will set, not with the row's current
            // status.
            btn.setText(novoStatus.equals("R") ? "Realizada" : "Pendente");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LOADING is set before notifyDataSetChanged so the redraw already shows
                    // "Atualizando..."; nothing in this adapter sets it back.
                    row.SetValue("LOADING", "S");
                    notifyDataSetChanged();
                    listener.onDataRefreshed(row.AsInteger("KILOMETRAGEM"), novoStatus);
                }
            });
            linha.addView(btn);
        }
        return linha;
    }

    /**
     * Any status other than "R" or "P", including an empty one, gives "Prevista"; a null status
     * throws NullPointerException.
     */
    static String NomeStatus(String status) {
        if (status.equals("R")) return "Realizada";
        if (status.equals("P")) return "Pendente";
        return "Prevista";
    }
}
