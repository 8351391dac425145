/*
 * Rebuilds a scrolling list of text and action rows from one appointment search result, and runs a
 * driver removal on a worker thread whose outcome comes back on the main thread. Atualiza clears
 * `lista` and adds rows through DadosAtendimentoLinha.Texto and Acao. It passes the current values
 * of the public OnBtnOk fields to those rows, so the fields must be set before Atualiza for the
 * rows to carry them. Each removal row calls RemoveCondutor, which shares `resultadoExclusao`
 * between the worker thread and the main-thread runnable it posts.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;

/**
 * The vehicle tab: the vehicle, the appointment's clients (owner and drivers) with their phones,
 * and its actions. Fills listaTelefones with the clients' valid phone numbers. Removing a driver
 * fires OnAtualiza with a Boolean: true when the vehicle is gone and the screen must close.
 */
public class DadosAtendimentoVeiculo {

    /**
     * The ScrollView built in the constructor; callers place this view in their own layout.
     */
    public View content;
    /**
     * OnVeiculoTapped, OnManutencaoFicha, OnAlterarVeiculo and OnCondutorTapped are read once each
     * time Atualiza runs. OnAtualiza is read only when a removal comes back without error, and it
     * is called without a null check.
     */
    public Constantes.OnBtnOk OnAlterarVeiculo, OnCondutorTapped, OnManutencaoFicha, OnVeiculoTapped, OnAtualiza;

    private Aplicacao app;
    private ScrollView scroll;
    private LinearLayout lista;
    /**
     * Written by the worker thread before it posts to the main thread, so the posted runnable
     * reads the result of that same call.
     */
    private Geral.TIncluiSocioCondutorResultado resultadoExclusao;

    public DadosAtendimentoVeiculo(Aplicacao app) {
        this.app = app;
        // The cast requires app.ctx to be an Activity; any other Context throws ClassCastException
        // here.
        scroll = new ScrollView((Activity) app.ctx);
        lista = new LinearLayout(app.ctx);
        lista.setOrientation(LinearLayout.VERTICAL);
        lista.setPadding(24, 16, 24, 16);
        scroll.addView(lista);
        content = scroll;
    }

    /**
     * Every call starts from an empty list, so calling it again replaces the rows instead of
     * adding to them. When posicionaScrollInicio is false, the current scroll offset is kept.
     */
    public void Atualiza(final Geral.TBuscaDadosAtendimentoResultado resultado, ArrayList<String> listaTelefones, RelativeLayout gridParent, final View progress,
                         boolean posicionaScrollInicio, final long clienteProprietario) {
        final Geral.TVeiculo veiculo = resultado.DadosAtendimento.Veiculo;
        lista.removeAllViews();
        // The caller owns this list; it is emptied so that it ends up holding only this result's
        // phones.
        listaTelefones.clear();

        // An empty chassis counts as no vehicle. Otherwise the label shows model and plate, with
        // the chassis on a second line.
        TextView lblVeiculo = DadosAtendimentoLinha.Texto(lista, Utils.StringEmpty(veiculo.Chassi) ? "Nenhum veículo associado" : veiculo.Modelo + " " + veiculo.Placa + "\nChassi " + veiculo.Chassi);
        lblVeiculo.setTypeface(null, Typeface.BOLD);
        DadosAtendimentoLinha.Acao(lista, "Ficha de seguimento", OnVeiculoTapped, null);
        DadosAtendimentoLinha.Acao(lista, "Manutenção periódica", OnManutencaoFicha, null);
        DadosAtendimentoLinha.Acao(lista, "Alterar veículo", OnAlterarVeiculo, null);

        // With a null Clientes no client rows appear, but "Incluir condutor" is still added below.
        if (resultado.Clientes != null) {
            for (final Geral.TCliente cliente : resultado.Clientes) {
                // Only Origem "P" is shown as the owner; every other value is shown as a driver.
                DadosAtendimentoLinha.Texto(lista, (cliente.Origem.equals("P") ? "Proprietário: " : "Condutor: ") + cliente.Nome + "\n" + cliente.TelCelular);
                // The digits-only copy is used only to check the length; the list stores the
                // number as typed.
                String telefone = cliente.TelCelular.replaceAll("\\D", "");
                // Accepts 10 or 11 digits: "(11) 98765-4321" has 11 and is added, while
                // "98765-4321" has 9 and is skipped. The duplicate check compares the original
                // text, so one number written two different ways is added twice.
                if ((telefone.length() == 10 || telefone.length() == 11) && !listaTelefones.contains(cliente.TelCelular)) listaTelefones.add(cliente.TelCelular);
                // The owner gets no removal row.
                if (!cliente.Origem.equals("P")) {
                    DadosAtendimentoLinha.Acao(lista, "Remover " + cliente.Nome, new Constantes.OnBtnOk() {
                        @Override
                        public void onSelected(Object sender, String mensagem) {
                            // Each row's handler captures its own client code and the chassis,
                            // along with the progress view and owner id given to Atualiza.
                            RemoveCondutor(progress, clienteProprietario, cliente.CodigoCliente, veiculo.Chassi);
                        }
                    }, null);
                }
            }
        }
        DadosAtendimentoLinha.Acao(lista, "Incluir condutor", OnCondutorTapped, null);
        if (posicionaScrollInicio) scroll.scrollTo(0, 0);
    }

    /**
     * Shows progress, runs app.IncluiSocioCondutor off the main thread, then on the main thread
     * hides progress and either shows the error message or passes FecharTela to OnAtualiza.
     */
    private void RemoveCondutor(final View progress, final long clienteProprietario, final long codigoCliente, final String chassi) {
        progress.setVisibility(View.VISIBLE);
        // A Handler on the main looper lets the worker thread hand the result back to the thread
        // that may touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // This blocking call runs on the new thread, so the UI keeps responding while it
                // waits.
                resultadoExclusao = app.IncluiSocioCondutor("C", "E", clienteProprietario, codigoCliente, chassi, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity is finishing, the runnable returns before touching
                        // views: progress stays visible and no callback runs.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoExclusao.Erro) {
                            app.ut.MensagemAviso(resultadoExclusao.MensagemErro);
                        } else {
                            // The Boolean FecharTela is passed as the sender, and the message is
                            // empty.
                            OnAtualiza.onSelected(resultadoExclusao.FecharTela, "");
                        }
                    }
                });
            }
        }).start();
    }
}
