/*
 * Builds the appointments list view and fills it from the server. One ERPDataTable is shared with
 * the adapter: BuscaAtendimentos clears and refills it in place on the main thread, then notifies
 * the adapter, so the adapter never needs a new data source. A tapped row opens
 * actDadosAtendimento with the row's EMPRESA, REVENDA and CONTATO values, and the close button
 * hands this object to OnFechar. The constructor starts the first fetch; calling BuscaAtendimentos
 * again refreshes the list.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.bdutils.ERPDataTable;

/**
 * The workshop's appointments from the server; a tap opens the appointment's details.
 */
public class Atendimentos {

    public View content;
    public Constantes.OnBtnOk OnFechar;

    private Aplicacao app;
    private View progress, semRegistros;
    private RecyclerView lista;
    private ERPDataTable dt;
    private adpAtendimentos adapter;
    private Geral.TBuscaListaAgendamentosResultado resultado;

    public Atendimentos(final Aplicacao app) {
        this.app = app;
        // Inflated without a parent; the owner adds content where it is needed.
        content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_atendimentos, null);
        progress = content.findViewById(R.id.layProgressOverlay);
        semRegistros = content.findViewById(R.id.semRegistros);
        lista = content.findViewById(R.id.listaAtendimentos);
        lista.setLayoutManager(new LinearLayoutManager(app.ctx));
        ((TextView) content.findViewById(R.id.lblTitulo)).setText("Atendimentos");
        content.findViewById(R.id.btnFechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OnFechar has to be assigned before this button is tapped.
                OnFechar.onSelected(Atendimentos.this, "");
            }
        });

        dt = new ERPDataTable(app.ctx, app.Modulo);
        adapter = new adpAtendimentos(app, dt);
        adapter.listener = new Constantes.RowSelectedListener() {
            @Override
            public void onRowSelected(ERPDataTable.ERPDataRow row, String mensagem) {
                Intent intent = new Intent(app.ctx, actDadosAtendimento.class);
                // The module is sent as its ordinal, so the receiving screen must map it back with
                // the same enum order.
                intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
                intent.putExtra("EMPRESA", row.AsInteger("EMPRESA"));
                intent.putExtra("REVENDA", row.AsInteger("REVENDA"));
                // CONTATO is read as a long and the other two as ints, which fixes the extra types
                // the details screen has to read. The screen is started for a result with request
                // code 1004, so the host activity's onActivityResult can tell it apart.
                intent.putExtra("CONTATO", row.AsLong("CONTATO"));
                ((Activity) app.ctx).startActivityForResult(intent, 1004);
            }
        };
        lista.setAdapter(adapter);

        BuscaAtendimentos();
    }

    public void BuscaAtendimentos() {
        // The overlay is shown before the worker starts and is hidden only when the result reaches
        // the main thread.
        progress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultado = app.BuscaListaAgendamentos("", "", "", "", 0, 0, 0, false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen is finishing, nothing is touched, including the overlay.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultado.Erro) {
                            app.ut.MensagemAviso(resultado.MensagemErro);
                            // On error, the rows from the previous load stay in dt and on screen.
                            return;
                        }
                        // dt is cleared only here on the main thread, where the adapter also reads
                        // it.
                        dt.Rows.clear();
                        // A null list is treated like an empty one.
                        if (resultado.Agendamentos != null) {
                            for (Geral.TAgendamento agendamento : resultado.Agendamentos) {
                                ERPDataTable.ERPDataRow row = dt.NovaLinha();
                                row.SetValue("EMPRESA", agendamento.Empresa);
                                row.SetValue("REVENDA", agendamento.Revenda);
                                row.SetValue("CONTATO", agendamento.Contato);
                                row.SetValue("NOME_CLIENTE", agendamento.NomeCliente);
                                // For example, model M1 and plate AAA0000 give "M1 AAA0000".
                                row.SetValue("VEICULO", agendamento.Modelo + " " + agendamento.Placa);
                                row.SetValue("DATA_AGENDAMENTO", agendamento.DataAgendamento);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state view follows the row count after the refill.
                        semRegistros.setVisibility(dt.Count() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }
}
