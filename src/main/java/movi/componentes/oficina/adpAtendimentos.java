/*
 * The item count and binding read dt on every call, so an owner that changes dt's rows must notify
 * the adapter afterwards. Clicks pass through app.ValidClick before reaching the listener.
 */
package movi.componentes.oficina;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.bdutils.ERPDataTable;

/**
 * Adapter over the rows of dt. Binding shows the row's client, vehicle and date/time, and attaches
 * a click handler, which passes the row to listener.
 */
public class adpAtendimentos extends RecyclerView.Adapter<adpAtendimentos.ViewHolder> {

    //region VARIÁVEIS LOCAIS
    private Aplicacao app;
    /**
     * Public, and read live by getItemCount and onBindViewHolder, with no copy kept.
     */
    public ERPDataTable dt;
    //endregion

    public adpAtendimentos(Aplicacao app, ERPDataTable dt) {
        this.app = app;
        this.dt = dt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_atendimentos_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The row is captured here, so a click delivers the row bound at that time even if dt
        // changes later.
        final ERPDataTable.ERPDataRow row = dt.Rows.get(position);
        holder.lblCliente.setText(row.AsString("NOME_CLIENTE"));
        holder.lblVeiculo.setText(row.AsString("VEICULO"));
        holder.lblDataHora.setText(row.AsString("DATA_AGENDAMENTO"));

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When app.ValidClick refuses the "item" key, the click is dropped before the
                // listener is called.
                if (!app.ValidClick("item")) return;

                // Sends the bound row with an empty string as the text argument.
                listener.onRowSelected(row,"");
            }
        });
    }

    @Override
    public int getItemCount() {
        return dt.Count();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        //region Componentes
        public View parent;
        public TextView lblCliente, lblVeiculo, lblDataHora;
        //endregion

        //region CONSTRUCTION
        ViewHolder(View itemView) {
            super(itemView);

            // The click target is the R.id.parent view inside the cell, not itemView itself.
            parent = itemView.findViewById(R.id.parent);
            lblCliente = itemView.findViewById(R.id.lblCliente);
            lblVeiculo = itemView.findViewById(R.id.lblVeiculo);
            lblDataHora = itemView.findViewById(R.id.lblDataHora);
        }
        //endregion
    }

    /**
     * Must be assigned by the owner before any item is clicked, because the click handler calls it
     * with no null check.
     */
    public Constantes.RowSelectedListener listener;

}
