/*
 * Shows one service appointment, keyed by the EMPRESA, REVENDA and CONTATO intent extras, across
 * tabbed panels and carries out the actions those panels raise. BuscaDados fetches the full record
 * into resultado, and AlimentaDados pushes it into the timeline, requests and vehicle panel
 * objects and rebuilds the tabs when needed. Most handlers read their ids from resultado. Status
 * changes go through AtualizaAtendimento as name/value parameters. Each server call runs on a new
 * thread and posts back to the main looper, where it checks IsFinishing, hides the progress
 * overlay and reports errors. Refreshes come from the toolbar, onResume, a matching broadcast or a
 * finished operation, and the criandoTela, ignorarUpdate and buscando flags suppress duplicate
 * ones.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import componentes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Geral;
import movi.componentes.Utils;
import movi.componentes.agenda.SelecaoData;
import movi.componentes.agenda.SelecaoHorarioVendedor;
import movi.componentes.bdutils.ERPDataTable;
import movi.componentes.classes.ExtendedActivity;
import movi.componentes.cliente.BuscaClienteDMS;
import movi.componentes.objetos.ButtonTab;
import movi.componentes.objetos.PanelTopo;
import movi.componentes.objetos.Rotator;
import movi.componentes.objetos.SelRegistro;
import movi.componentes.objetos.SelRegistroAdapter;
import movi.componentes.objetos.actNavegador;
import movi.componentes.telas.ActionSheet;
import movi.componentes.telas.TelaPergunta;

/**
 * The panels never call the server themselves for the actions wired here: each raises one of the
 * On... listener fields assigned in onCreate, and this activity does the checks, dialogs and
 * background work.
 */
public class actDadosAtendimento extends ExtendedActivity {
    /**
     * Appointment key taken from the extras; BuscaDados and BuscaDadosAtualizados query with
     * these, while most other calls use the copies inside resultado.DadosAtendimento.
     */
    private int empresa, revenda;
    /**
     * clienteProprietario starts at 0 and is recomputed at the end of every AlimentaDados;
     * HandleNovoCondutor sends it as the owner when adding a driver.
     */
    private long contato, clienteProprietario;
    /**
     * Overlay shown before each background call. It is normally hidden in the posted completion,
     * but some success paths leave it for a following BuscaDados or for finish.
     */
    private View progress;
    private RelativeLayout gridParent, gridContent;
    private Aplicacao app;
    private DadosAtendimentoLinha dadosLinha;
    private DadosAtendimentoSolicitacoes dadosSolicitacoes;
    private DadosAtendimentoVeiculo dadosVeiculo;
    /**
     * Phone list used by the WhatsApp share; this class never adds to it itself, it is handed to
     * dadosVeiculo.Atualiza on every AlimentaDados.
     */
    private ArrayList<String> listaTelefones = new ArrayList<>();
    /**
     * Latest full appointment record. It is written by BuscaDados on its worker thread, by
     * dadosLinha.OnAtualiza and by a successful AtualizaAtendimento, and nearly every handler
     * dereferences it, so they run only after a first fetch succeeded.
     */
    private Geral.TBuscaDadosAtendimentoResultado resultado;
    /**
     * Results of background calls are kept in fields so the Runnable posted to the main thread can
     * read what the worker thread stored.
     */
    private Geral.TAtualizaAtendimentoResultado resultadoAtualiza;
    private Geral.TBuscaListaAgendamentosResultado resultadoAgendamentos;
    private Geral.TBuscaDadosCheckinResultado resultadoCheckin;
    private Geral.TEnviaArquivoResultado resultadoEnvio;
    private Geral.TChatNovoResultado resultadoChat;
    /**
     * Both pickers are held in fields because the time picker's callback closes the date picker
     * too; dataSel carries the chosen day from SelData_OnDataSelecionada into ReagendarServico.
     */
    private SelecaoData selData;
    private SelecaoHorarioVendedor telaHorario;
    private Date dataSel;
    /**
     * operacaook is shared by every call that returns a plain boolean. buscando blocks overlapping
     * fetches, criandoTela skips the first onResume refresh and ignorarUpdate skips the one after
     * a deliberate finish.
     */
    private boolean operacaook, buscando = false, criandoTela = true, ignorarUpdate = false;
    /**
     * urlPagto is set only from a first payment with Situacao "P" and otherwise keeps its earlier
     * value. ultimaPosicaoSolicitacoes is "" before the first render, then "S" or "N" for whether
     * the requests tab was shown.
     */
    private String urlPagto, ultimaPosicaoSolicitacoes = "";
    private RequestManager glide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_dados_atendimento);

        // The extras are read without a null check, so the caller must supply TIPO_MODULO,
        // EMPRESA, REVENDA and CONTATO.
        Bundle extras = getIntent().getExtras();
        int tipoModulo = extras.getInt("TIPO_MODULO");
        // TIPO_MODULO is an ordinal into TModuloApp.values(); Handle_veiculoTapped and AbreCheckin
        // pass app.Modulo.ordinal() on in the same form.
        app = new Aplicacao(this, Geral.TModuloApp.values()[tipoModulo]);

        PanelTopo topo = new PanelTopo(this, "Dados do Atendimento", app);
        topo.closeListener = new Constantes.OnBtnCancel() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                finish();
            }
        };

        // The settings button is reused as a manual refresh that also scrolls the timeline to the
        // top; ValidClick with the "btnsettings" key gates repeated taps.
        topo.btnSettings.setVisibility(View.VISIBLE);
        topo.btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!app.ValidClick("btnsettings")) return;
                app.ut.ToqueFeedback();
                BuscaDados(true, false);
            }
        });
        topo.imgSettings.setImageResource(R.drawable.ic_update_2);

        // Content stays hidden until the first successful BuscaDados makes it visible, so nothing
        // renders from an empty record.
        gridContent = findViewById(R.id.gridContent);
        gridContent.setVisibility(View.GONE);

        progress = findViewById(R.id.layProgressOverlay);
        progress.setVisibility(View.GONE);

        gridParent = findViewById(R.id.gridParent);

        empresa = extras.getInt("EMPRESA");
        revenda = extras.getInt("REVENDA");
        contato = extras.getLong("CONTATO");

        // The timeline panel raises most workflow actions; each listener below just forwards to a
        // handler in this class.
        dadosLinha = new DadosAtendimentoLinha(app);
        dadosLinha.OnConversaLead = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                AbreConversaLead();
            }
        };

        dadosLinha.OnOpcoesContato = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                AbreOpcoesContato();
            }
        };

        dadosLinha.OnAtualiza = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                // Here the panel passes an already updated record as sender; it replaces resultado
                // and is rendered without a new fetch and without scrolling.
                resultado = (Geral.TBuscaDadosAtendimentoResultado) sender;
                AlimentaDados(false);
            }
        };

        dadosLinha.OnShareWhats = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_shareWhatsTapped();
            }
        };

        dadosLinha.OnNotificaCliente = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                EnviarNotificacaoCliente();
            }
        };

        dadosLinha.OnConfirmaAgendamento = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_confirmaAgendamento();
            }
        };

        dadosLinha.OnRecebimento = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_recebimentoTapped();
            }
        };

        dadosLinha.OnIniciaOrcamento = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                // The sender carries the checkin header id as a boxed int, which is forwarded to
                // IniciaOrcamentoChecklist.
                int idCheckinCapa = (int) sender;
                IniciaOrcamentoChecklist(idCheckinCapa);
            }
        };

        dadosLinha.OnAbrirPDF = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_abrirPDFTapped();
            }
        };

        dadosLinha.OnSharePDF = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_sharePDFTapped();
            }
        };

        dadosLinha.OnPagarOS = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_pagarOS();
            }
        };

        dadosLinha.OnReagendar = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_reagendar();
            }
        };

        dadosLinha.OnNaoCompareceu = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_naoCompareceu();
            }
        };

        dadosLinha.OnReabrir = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_reabrirAgendamento();
            }
        };

        dadosLinha.OnCancelaAgendamento = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                handle_cancelarAgendamento();
            }
        };

        // The requests panel gets gridParent so it can overlay its own screens; asking for payment
        // triggers a fresh fetch with solicitaPagamento true, which ends in registraPagamento
        // using current totals.
        dadosSolicitacoes = new DadosAtendimentoSolicitacoes(app, gridParent);
        dadosSolicitacoes.OnSolicitaPagamento = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                BuscaDados(false, true);
            }
        };

        // Vehicle panel actions: changing the vehicle, adding a driver, editing the follow-up
        // record and opening it.
        dadosVeiculo = new DadosAtendimentoVeiculo(app);
        dadosVeiculo.OnAlterarVeiculo = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_alterarVeiculoTapped();
            }
        };

        dadosVeiculo.OnCondutorTapped = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_condutorTapped();
            }
        };

        dadosVeiculo.OnManutencaoFicha = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_manutencaoFichaTapped();
            }
        };

        dadosVeiculo.OnVeiculoTapped = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Handle_veiculoTapped();
            }
        };

        dadosVeiculo.OnAtualiza = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                // sender is a boolean: true means the vehicle was deleted, so the screen closes,
                // with ignorarUpdate set so no resume refresh runs; false refreshes and scrolls to
                // the top.
                boolean excluidoVeiculo = (boolean) sender;
                if (excluidoVeiculo) {
                    ignorarUpdate = true;
                    finish();
                } else {
                    BuscaDados(true, false);
                }
            }
        };

        // First fetch; the onResume that follows onCreate is skipped through criandoTela, so the
        // data is not loaded twice.
        BuscaDados(true, false);

        // This receiver stays registered for the whole activity lifetime and is released in
        // onDestroy, so a share download finishing in the background is still caught.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        glide = Glide.with(app.ctx);
    }

    /**
     * Requires a chassis and the edit permission before opening the follow-up record editor over
     * gridParent; any saved change triggers a full refresh.
     */
    private void Handle_manutencaoFichaTapped() {
        if (Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
            app.ut.MensagemAviso("Este agendamento não possui veículo associado.");
            return;
        }

        if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditarFichaSeguimento, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
            return;
        }

        FichaSeguimentoManutencao manutencao = new FichaSeguimentoManutencao(app, resultado.DadosAtendimento.Veiculo.Chassi, gridParent, 0, 0, 0);

        manutencao.updatedListener = new Constantes.DataRefreshedListener() {
            @Override
            public void onDataRefreshed(int refresh, String mensagem) {
                BuscaDados(true, false);
            }
        };
        manutencao.Show();
    }

    /**
     * Lets the user pick a customer as a new driver for the current chassis; the pick goes to
     * HandleNovoCondutor, which needs clienteProprietario from a prior AlimentaDados.
     */
    private void Handle_condutorTapped() {
        if (Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
            app.ut.MensagemAviso("Chassi não informado.\nNão é possível continuar.");
            return;
        }

        app.ut.ToqueFeedback();

        BuscaClienteDMS dms = new BuscaClienteDMS(app, "CONDUTOR");
        dms.listener = new Constantes.DataSelectedListener() {
            @Override
            public void onSelected(long codigoCliente, String nome) {
                HandleNovoCondutor(codigoCliente);
            }
        };
        dms.Show(gridParent);
    }

    /**
     * Zero phones gives a warning, exactly one opens WhatsApp straight away with the app download
     * link, and two or more show a chooser built by mostraMenuContextoTelefone.
     */
    private void Handle_shareWhatsTapped() {
        if (listaTelefones.size() == 0) {
            app.ut.MensagemAviso("Nenhum telefone válido está cadastrado.");
            return;
        }

        String mensagem = "Segue o link para download do app " + resultado.ParametrosApp.NomeApp + ": " + resultado.ParametrosApp.AppLink;
        if (listaTelefones.size() == 1) {
            app.ut.ChamarWhats(listaTelefones.get(0), mensagem);
        } else {
            mostraMenuContextoTelefone();
        }
    }

    /**
     * Lists the client's vehicles; the chosen chassis is confirmed in a dialog and sent as
     * OFICINA_CHASSI_AGENDAMENTO, which switches the appointment to that vehicle.
     */
    private void Handle_alterarVeiculoTapped() {
        VeiculosCliente cliente = new VeiculosCliente(app, resultado.IdClienteDMS, gridParent, resultado.DadosAtendimento.Empresa, resultado.DadosAtendimento.Revenda, resultado.ParametrosApp.IdEmpresaGrupo, "");
        cliente.listener = new Constantes.DataRefreshedListener() {
            @Override
            public void onDataRefreshed(int refresh, final String chassi) {
                TelaPergunta pergunta = new TelaPergunta(app, "Alterar o agendamento para o veículo de chassi " + chassi + "?");
                pergunta.btnOklistener = new Constantes.OnBtnOk() {
                    @Override
                    public void onSelected(Object sender, String mensagem) {
                        Geral.TParametro parametro = new Geral.TParametro();
                        parametro.Nome = "OFICINA_CHASSI_AGENDAMENTO";
                        parametro.Valor = chassi;
                        AtualizaAtendimento(new Geral.TParametro[]{parametro});
                    }
                };
                pergunta.Show();
            }
        };
        cliente.Show();
    }

    /**
     * Opens the in-app browser only when an open payment URL was captured by AlimentaDados; with
     * no URL the tap does nothing.
     */
    private void handle_pagarOS() {
        if (!Utils.StringEmpty(urlPagto)) {
            Intent intent = new Intent(app.ctx, actNavegador.class);
            intent.putExtra("URL", urlPagto);
            intent.putExtra("TITULO", "Pagar Ordem de Serviço");
            startActivityForResult(intent, 1004);
        }
    }

    /**
     * Rescheduling runs in three steps: date picker, seller time picker for that date, then
     * ReagendarServico with the chosen block.
     */
    private void handle_reagendar() {
        selData = new SelecaoData(app, false, 0, true);
        selData.listener = new Constantes.DateSelectedListener() {
            @Override
            public void onSelected(String data, int ano, int mes, int dia) {
                SelData_OnDataSelecionada(data);
            }
        };
        selData.Show();
    }

    private void SelData_OnDataSelecionada(String data) {
        // The picker returns the day as "dd/MM/yyyy" text; it is parsed into dataSel, which
        // ReagendarServico later formats back with the same pattern.
        dataSel = app.ut.StringToDate(data, "dd/MM/yyyy");
        telaHorario = new SelecaoHorarioVendedor(app, resultado.ParametrosApp.IdEmpresa, dataSel, 0, resultado.DadosAtendimento.Contato, false);
        telaHorario.OnHorarioSelecionado = new Constantes.DataSelectedObject() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                // Both overlay pickers are removed before the server call so the user is back on
                // this screen when the result dialog appears.
                telaHorario.RemoverTela();
                selData.RemoverTela();
                Geral.TMobBlocoHorario horaSel = (Geral.TMobBlocoHorario) sender;
                ReagendarServico(horaSel);
            }
        };
        telaHorario.Show();
    }

    /**
     * Builds start and end as the formatted day plus the block's HoraIni and HoraFim, for example
     * the day followed by " 08:00" and " 09:00". On success it confirms and reloads with scroll to
     * top; on failure it shows app.getMensagemErro().
     */
    private void ReagendarServico(Geral.TMobBlocoHorario horaSel) {
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                String dataFormatada = app.ut.dateToString(dataSel, "dd/MM/yyyy");
                String dataHoraIni = dataFormatada + " " + horaSel.HoraIni;
                String dataHoraFim = dataFormatada + " " + horaSel.HoraFim;
                // The block's CodigoCliente is narrowed to int for this call.
                operacaook = app.ReagendarServico(resultado.DadosAtendimento.Empresa, resultado.DadosAtendimento.Revenda, resultado.DadosAtendimento.Contato, dataHoraIni, dataHoraFim, (int) horaSel.CodigoCliente);

                Handler handle = new Handler(Looper.getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each posted completion bails out if the activity is finishing, so no
                        // view or dialog is touched after close.
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            app.ut.MensagemConfirmacao("Agendamento atualizado com sucesso!");
                            BuscaDados(true, false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the follow-up record for the chassis. The menu permission is checked only in the Geral
     * module, and a RESULT_OK from that screen closes this one too (see onActivityResult).
     */
    private void Handle_veiculoTapped() {
        if (Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
            app.ut.MensagemAviso("Este agendamento não possui veículo associado.");
            return;
        }
        if (app.Modulo == Geral.TModuloApp.Geral) {
            if (!app.PermissaoFuncao(Geral.TDicFuncao.MenuFichaSeguimento, false)) {
                app.ut.MensagemAviso("Menu da ficha de seguimento não liberado.");
                return;
            }
        }

        Intent intent = new Intent(app.ctx, actFichaSeguimento.class);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        intent.putExtra("CHASSI", resultado.DadosAtendimento.Veiculo.Chassi);
        startActivityForResult(intent, 1021);
    }

    /**
     * Guards before marking services finished: a DMS user code, the receive permission, an opened
     * O.S. (Nro above 0) and SituacaoOs not equal to "9". It then refetches the appointment list
     * so the toggle reads current data.
     */
    void Handle_encerramentoTapped() {
        if (app.Configuracoes.CodigoDMS <= 0) {
            app.ut.MensagemAviso("Código de usuário não identificado.");
            return;
        }

        if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaRecebimentoVeiculoOficina, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para receber o veículo.");
            return;
        }

        if (resultado.DadosAtendimento.OsDMS.Nro <= 0) {
            app.ut.MensagemAviso("O.S. pendente de abertura.");
            return;
        }

        if (app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
            app.ut.MensagemAviso("O.S. já encerrada.");
            return;
        }

        BuscaDadosAtualizados(false, true);
    }

    /**
     * Receiving needs a DMS user code and permission. If an O.S. number already exists the tap is
     * silently ignored; otherwise the appointment list is refetched and registraRecebimento
     * decides between marking and unmarking.
     */
    void Handle_recebimentoTapped() {
        if (app.Configuracoes.CodigoDMS <= 0) {
            app.ut.MensagemAviso("Código de usuário não identificado.");
            return;
        }

        if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoEditaRecebimentoVeiculoOficina, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para receber o veículo.");
            return;
        }

        if (resultado.DadosAtendimento.OsDMS.Nro > 0) {
            return;
        }

        BuscaDadosAtualizados(true, false);
    }

    /**
     * Contact options for the first client's mobile: index 0 opens WhatsApp with no text, index 1
     * dials, and any other index does nothing. Clientes must hold at least one entry.
     */
    private void AbreOpcoesContato() {
        final String telefone = resultado.Clientes[0].TelCelular;

        ArrayList<Geral.TBotao> botoes = new ArrayList<>();
        botoes.add(new Geral.TBotao() {{
            Texto = "WhatsApp";
            CorTexto = "#FFFFFF";
            CorFundo = "#2d8d41";
            CorBorda = "";
            IconeInt = R.drawable.ic_what;
            IconTintColor = "#FFFFFF";
            CornerRadious = 5;
        }});
        botoes.add(new Geral.TBotao() {{
            Texto = "Telefone";
            CorTexto = "#000000";
            CorFundo = "#ffffff";
            CorBorda = "";
            IconeInt = R.drawable.ic_phone_2;
            CornerRadious = 5;
        }});

        ActionSheet sheet = new ActionSheet(app, telefone, botoes, "Cancelar", false);
        sheet.listener = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int indice, String mensagem) {
                if (indice == 0) app.ut.ChamarWhats(telefone, "");
                if (indice == 1) app.ut.Discar(telefone);
            }
        };
        sheet.Show();
    }

    /**
     * Reuses the panel's main lead when its id is above 0; otherwise creates a new chat for the
     * first client under the app's company and opens the id the server returns.
     */
    private void AbreConversaLead() {
        if (dadosLinha.idLeadPrincipal > 0) {
            AbreLead(dadosLinha.idLeadPrincipal);
            return;
        }

        progress.setVisibility(View.VISIBLE);
        final Handler handle = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // On error the message from resultadoChat is shown and no conversation opens.
                resultadoChat = app.ChatNovo(0, resultado.ParametrosApp.IdEmpresa, "Passagem Oficina", app.Configuracoes.IdUsuario, 1, 0, resultado.Clientes[0].IdCliente, null, false, 0, "", 0, 0, 0, 0);
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoChat.Erro) {
                            app.ut.MensagemAviso(resultadoChat.MensagemErro);
                        } else {
                            AbreLead(resultadoChat.IdChat);
                        }
                    }
                });
            }
        }).start();
        
    }

    /**
     * Starts a conversation screen in another application by explicit component name, passing
     * ID_CHAT; it is started through app.ctx cast to Activity.
     */
    private void AbreLead(long idChatSel) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName("br.com.movisis.moviadmin", "movi.admin.leads.actLeadConversa"));
        intent.putExtra("ID_CHAT", idChatSel);
        ((Activity) app.ctx).startActivityForResult(intent, 1004);
    }

    /**
     * Permission is checked first, then the chassis. If the appointment already has checkins, the
     * first one opens; otherwise the user picks the new document type.
     */
    private void IniciaOrcamentoChecklist(int idCheckinCapa) {
        if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoRegistrarChecklistVeiculo, false)) {
            app.ut.MensagemAviso("Usuário não possui permissão para esta operação.");
            return;
        }

        if (Utils.StringEmpty(resultado.DadosAtendimento.Veiculo.Chassi)) {
            app.ut.MensagemAviso("Chassi não informado.\nNão é possível continuar.");
            return;
        }

        if (resultado.DadosAtendimento.Checkins != null && resultado.DadosAtendimento.Checkins.length > 0) {
            AbreCheckin(resultado.DadosAtendimento.Checkins[0].Id);
        } else {
            //cria um novo checkin
            ArrayList<Geral.TBotao> botoes = new ArrayList<>();
            botoes.add(new Geral.TBotao() {{
                Texto = "Cliente";
                CorTexto = "#000000";
                CorFundo = "#ffffff";
                CorBorda = "";
                IconeInt = 0;
                CornerRadious = 5;
            }});
            botoes.add(new Geral.TBotao() {{
                Texto = "Interno";
                CorTexto = "#000000";
                CorFundo = "#ffffff";
                CorBorda = "";
                IconeInt = 0;
                CornerRadious = 5;
            }});

            ActionSheet sheet = new ActionSheet(app, "Tipo de Documento", botoes, "Cancelar", false);
            sheet.listener = new Constantes.DataSelectedInteger() {
                @Override
                public void onSelected(int indice, String mensagem) {
                    // Index 1 ("Interno") maps to type "I"; every other index, including "Cliente"
                    // at 0, maps to "A".
                    String tipo = indice == 1 ? "I" : "A";
                    IncluiCheckin(idCheckinCapa, tipo);
                }
            };
            sheet.Show();
        }
    }

    /**
     * Asks the server for checkin data with checkin id 0 plus the appointment, chassis, client and
     * chosen type. The checkin opens only when the returned IdCheckin is above 0; a zero id
     * without an error does nothing visible.
     */
    private void IncluiCheckin(int idCheckinCapa, String tipo) {
        progress.setVisibility(View.VISIBLE);
        final Handler handle = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultadoCheckin = app.BuscaDadosCheckin(resultado.ParametrosApp.IdEmpresa, 0, resultado.DadosAtendimento.Contato, "C", resultado.DadosAtendimento.Veiculo.Chassi, resultado.IdClienteDMS, resultado.DadosAtendimento.NomeClienteAtendimento, tipo, idCheckinCapa);
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoCheckin.Erro) {
                            app.ut.MensagemAviso(resultadoCheckin.MensagemErro);
                        } else if (resultadoCheckin.IdCheckin > 0) {
                            AbreCheckin(resultadoCheckin.IdCheckin);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the PDF URL of the first checkin, downloads it to "Checklist.pdf" on the worker thread
     * and shows it with VisualizarDocumento. A lookup error is copied into resultadoEnvio so one
     * error path serves both steps. Checkins needs at least one entry.
     */
    private void Handle_abrirPDFTapped() {
        progress.setVisibility(View.VISIBLE);
        final Handler handle = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Geral.TBuscaPdfCheckinResultado resultadoPDF = app.BuscaPdfCheckin(resultado.DadosAtendimento.Checkins[0].Id);
                resultadoEnvio = new Geral.TEnviaArquivoResultado();
                if (resultadoPDF.Erro) {
                    resultadoEnvio.Erro = true;
                    resultadoEnvio.MensagemErro = resultadoPDF.MensagemErro;
                } else {
                    resultadoEnvio = app.DownloadFile(resultadoPDF.Url, "Checklist.pdf");
                }

                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoEnvio.Erro) {
                            app.ut.MensagemAviso(resultadoEnvio.MensagemErro);
                        } else {
                            app.VisualizarDocumento("Checklist.pdf", new File(resultadoEnvio.ArquivoUrl));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the checkin screen for the chassis with EXIBIR_CHECKIN_ANTERIOR set; request code 1004
     * is not handled in onActivityResult, so returning from it only triggers the normal onResume
     * refresh.
     */
    private void AbreCheckin(long idCheckinSel) {
        Intent intent = new Intent(app.ctx, actCheckin.class);
        intent.putExtra("TIPO_MODULO", app.Modulo.ordinal());
        intent.putExtra("CHASSI", resultado.DadosAtendimento.Veiculo.Chassi);
        intent.putExtra("ID_CHECKIN", idCheckinSel);
        intent.putExtra("EXIBIR_CHECKIN_ANTERIOR", true);
        startActivityForResult(intent, 1004);
    }

    /**
     * Same message as the single-phone path of Handle_shareWhatsTapped, sent to the phone picked
     * in the chooser.
     */
    private void shareWhats(String phone) {
        String mensagem = "Segue o link para download do app " + resultado.ParametrosApp.NomeApp + ": " + resultado.ParametrosApp.AppLink;
        app.ut.ChamarWhats(phone, mensagem);
    }

    /**
     * One button per phone, in listaTelefones order, so the index from the sheet maps straight
     * back; for example, with three phones index 2 shares to listaTelefones.get(2).
     */
    private void mostraMenuContextoTelefone() {
        ArrayList<Geral.TBotao> botoes = new ArrayList<>();
        for (final String telefone : listaTelefones) {
            botoes.add(new Geral.TBotao() {{
                Texto = telefone;
                CorTexto = "#000000";
                CorFundo = "#ffffff";
                CorBorda = "";
                IconeInt = 0;
                CornerRadious = 5;
            }});
        }

        ActionSheet sheet = new ActionSheet(app, "Compartilhar", botoes, "Cancelar", false);
        sheet.listener = new Constantes.DataSelectedInteger() {
            @Override
            public void onSelected(int indice, String mensagem) {
                shareWhats(listaTelefones.get(indice));
            }
        };
        sheet.Show();
    }

    /**
     * Calls made while a fetch is running return at once and are not queued, including one asking
     * for payment. On error the toast is shown and the screen closes, since there is no record to
     * show.
     */
    private void BuscaDados(final boolean posicionaScrollInicio, final boolean solicitaPagamento) {
        if (buscando) return;
        progress.setVisibility(View.VISIBLE);
        buscando = true;
        final Handler handlerBusca = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // resultado is replaced here on the worker thread before the main-thread render
                // runs.
                resultado = app.BuscaDadosAtendimento(0, empresa, revenda, contato, 0, 0, true, false, false, null, solicitaPagamento);
                handlerBusca.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        // buscando is cleared on the main thread, after the IsFinishing check, so
                        // later refreshes are accepted again.
                        buscando = false;
                        if (resultado.Erro) {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemToast(resultado.MensagemErro, false);
                            finish();
                        } else {
                            AlimentaDados(posicionaScrollInicio);
                            gridContent.setVisibility(View.VISIBLE);
                            // The payment flow runs only after AlimentaDados, so dadosSolicitacoes
                            // already carries the totals from this fetch.
                            if (solicitaPagamento) {
                                registraPagamento();
                            }
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Needs an opened O.S. whose SituacaoOs is not "9", a nonzero sum of external parts and
     * services, and at least one payment condition row. For example, totals of 150 and 50 give a
     * charge of 200, formatted by FormatCurrency.
     */
    private void registraPagamento() {
        if ((resultado.DadosAtendimento.OsDMS.Nro <= 0) || app.ut.IsEqual(resultado.DadosAtendimento.OsDMS.SituacaoOs, "9")) {
            app.ut.MensagemAviso("Não é possível solicitar cobrança para este atendimento.");
            return;
        }

        if (dadosSolicitacoes.totalPecasE + dadosSolicitacoes.totalServicosE == 0) {
            app.ut.MensagemAviso("Não existem peças ou serviços, do tipo externo, disponíveis para cobrança.");
            return;
        }

        if (resultado.CondicoesPagamento == null || resultado.CondicoesPagamento.GrupoCampos == null || resultado.CondicoesPagamento.GrupoCampos.length==0) {
            app.ut.MensagemAviso("Nenhuma condição de pagamento localizada.");
            return;
        }

        final ERPDataTable dtCondicoes = new ERPDataTable(app.ctx, app.Modulo);
        // Only the first field group and first data list are loaded; the rows must expose
        // DESCRICAO for display and CODIGO for the update.
        app.ut.AlimentaDataTable(dtCondicoes, resultado.CondicoesPagamento.GrupoCampos[0], resultado.CondicoesPagamento.ListaDados[0]);
        if(dtCondicoes.Count() == 0){
            app.ut.MensagemAviso("Nenhuma condição de pagamento localizada.");
            return;
        }
        // listaCondicoes is built in the same order as dtCondicoes.Rows, so the position the picker
        // returns indexes straight back into dtCondicoes. Both lists have to keep that order.
        String [] listaCondicoes = new String[dtCondicoes.Count()];
        int idx=-1;
        for (ERPDataTable.ERPDataRow row : dtCondicoes.Rows){
            idx++;
            listaCondicoes[idx]=row.AsString("DESCRICAO");
        }

        SelRegistro registro = new SelRegistro(app, "Selecione a condição", null, listaCondicoes, null, null, "", "", "", false, "", false);
        registro.listener = new SelRegistroAdapter.SelRegistroListener() {
            @Override
            public void onSelected(String itemSel) {
                // itemSel carries the position in listaCondicoes as text, not the description.
                final int position = Integer.valueOf(itemSel);
                String mensagem = "Confirma o envio da cobrança de R$ " + app.ut.FormatCurrency(dadosSolicitacoes.totalPecasE + dadosSolicitacoes.totalServicosE) + "?";
                mensagem+="\n\n" + dtCondicoes.get(position).AsString("DESCRICAO");
                TelaPergunta pergunta = new TelaPergunta(app, mensagem);
                pergunta.btnOklistener = new Constantes.OnBtnOk() {
                    @Override
                    public void onSelected(Object sender, String pergunta) {
                        Geral.TParametro parametro1 = new Geral.TParametro();
                        parametro1.Nome = "SOLICITA_PAGAMENTO";
                        parametro1.Valor = "1";

                        Geral.TParametro parametro2 = new Geral.TParametro();
                        parametro2.Nome = "CONDICAO_PAGAMENTO";
                        parametro2.Valor = dtCondicoes.get(position).AsString("CODIGO");

                        // Both parameters go in one update: the payment request flag and the code
                        // of the chosen condition row.
                        AtualizaAtendimento(new Geral.TParametro[]{parametro1, parametro2});
                    }
                };
                pergunta.Show();
            }
        };
        registro.Show();

    }

    /**
     * Pushes resultado into the three panels, rebuilds the tabs only when the requests tab appears
     * or disappears, then derives the owner id, clears the notification and captures an open
     * payment URL.
     */
    private void AlimentaDados(boolean posicionaScrollInicio) {
        dadosLinha.Atualiza(resultado);
        dadosSolicitacoes.Atualiza(resultado);
        // clienteProprietario is passed here before it is recomputed below, so the vehicle panel
        // gets the value from the previous render, 0 on the first one.
        dadosVeiculo.Atualiza(resultado, listaTelefones, gridParent, progress, posicionaScrollInicio, clienteProprietario);

        boolean atualizarAbas = false;
        // Tabs are rebuilt on the first render ("") or when visibility flipped: for example, "S"
        // last time and now hidden gives a rebuild, while "S" and still shown keeps the current
        // tabs.
        if (!Utils.StringEmpty(ultimaPosicaoSolicitacoes)) {
            if (dadosSolicitacoes.mostrarSolicitacoes && ultimaPosicaoSolicitacoes.equals("N")) atualizarAbas = true;
            if (!dadosSolicitacoes.mostrarSolicitacoes && ultimaPosicaoSolicitacoes.equals("S")) atualizarAbas = true;
        } else {
            atualizarAbas = true;
        }

        if (dadosSolicitacoes.mostrarSolicitacoes)
            ultimaPosicaoSolicitacoes = "S";
        else
            ultimaPosicaoSolicitacoes = "N";

        // Tab order is always timeline, then requests if shown, then vehicle; the vehicle tab
        // label and icons follow TipoConcessionaria "M" or "C", with "Veículo" otherwise.
        if (atualizarAbas) {
            ArrayList<View> telas = new ArrayList<>();
            ArrayList<ButtonTab> botoes = new ArrayList<>();
            telas.add(dadosLinha.content);
            botoes.add(new ButtonTab(app, "Linha do Tempo", R.drawable.ic_linha_tempo, R.drawable.ic_linha_tempo_filled));

            if (dadosSolicitacoes.mostrarSolicitacoes) {
                telas.add(dadosSolicitacoes.content);
                botoes.add(new ButtonTab(app, "Solicitações", R.drawable.ic_mecanico_3, R.drawable.ic_mecanico_3_filled));
            }

            telas.add(dadosVeiculo.content);
            ButtonTab button = new ButtonTab(app, "Veículo", R.drawable.ic_car_3, R.drawable.ic_car_6_filled);
            if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "M"))
                button = new ButtonTab(app, "Moto", R.drawable.ic_bike_2, R.drawable.ic_bike_2_filled);
            if (app.ut.IsEqual(app.Configuracoes.TipoConcessionaria, "C"))
                button = new ButtonTab(app, "Caminhão", R.drawable.ic_truck_3, R.drawable.ic_truck_3_filled);

            botoes.add(button);

            // The old Rotator is discarded along with its views; the panel content views are
            // reused in the new one.
            gridContent.removeAllViews();
            Rotator rotator = new Rotator(app, telas, false, botoes);
            gridContent.addView(rotator.content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Defaults to IdClienteDMS; the first client with Origem "P" overrides it and the loop
        // stops there. A null Origem on an entry checked before a match would throw.
        clienteProprietario = resultado.IdClienteDMS;
        if (resultado.Clientes != null) {
            for (Geral.TCliente cliente : resultado.Clientes) {
                if (cliente.Origem.equals("P")) {
                    clienteProprietario = cliente.CodigoCliente;
                    break;
                }
            }
        }

        // In the Concessionaria module, notifications keyed by the contact number as text are
        // removed once the appointment has been shown.
        if (app.Modulo == Geral.TModuloApp.Concessionaria) {
            app.RemoveNotificacao(new String[]{contato + ""});
        }

        // Only the first payment entry is examined; its URL is kept only when its Situacao is "P".
        if (resultado.DadosAtendimento.Pagamentos != null && resultado.DadosAtendimento.Pagamentos.length > 0) {
            if (resultado.DadosAtendimento.Pagamentos[0].Situacao.equals("P")) {
                urlPagto = resultado.DadosAtendimento.Pagamentos[0].UrlPagto;
            }
        }

        // With posicionaScrollInicio, the timeline is scrolled to the top about 100 ms later on the
        // main thread. It is skipped if the screen is closing by then.
        if (!posicionaScrollInicio) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        dadosLinha.ScrollTop();
                    }
                });
            }
        }).start();
    }

    /**
     * Without consumer access the cancel permission is required. After confirmation the server
     * cancels by company, store, contact, chassis and plate; on success the confirmation dialog
     * closes the screen when dismissed.
     */
    private void handle_cancelarAgendamento() {
        if (!app.Configuracoes.AcessoConsumidor) {
            if (!app.PermissaoFuncao(Geral.TDicFuncao.FuncaoCancelarAgendaOficina, false)) {
                app.ut.MensagemAviso("Usuário não possui permissão para cancelar agendamentos.\n- Código Admin: 78");
                return;
            }
        }

        TelaPergunta pergunta = new TelaPergunta(app, "Confirma o cancelamento deste agendamento?", "Confirmação", true);
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                progress.setVisibility(View.VISIBLE);
                final Handler handle = new Handler(Looper.getMainLooper());
                new Thread(new Runnable() {
                    public void run() {
                        operacaook = app.CancelaAgendamentoDMS(resultado.ParametrosApp.IdEmpresa, resultado.DadosAtendimento.Empresa, resultado.DadosAtendimento.Revenda, resultado.DadosAtendimento.Contato, resultado.DadosAtendimento.Veiculo.Chassi, resultado.DadosAtendimento.Veiculo.Placa);
                        handle.post(new Runnable() {
                            @Override
                            public void run() {
                                if (app.ut.IsFinishing()) return;
                                if (!operacaook) {
                                    progress.setVisibility(View.GONE);
                                    app.ut.MensagemAviso(app.getMensagemErro());
                                } else {
                                    Constantes.OnBtnOk listener = new Constantes.OnBtnOk() {
                                        @Override
                                        public void onSelected(Object sender, String mensagem) {
                                            finish();
                                        }
                                    };
                                    app.ut.MensagemConfirmacao("Agendamento cancelado com sucesso.", listener);
                                }
                            }
                        });
                    }
                }).start();
            }
        };
        pergunta.Show();
    }

    /**
     * Sends parameter updates for the current appointment and O.S. number. The returned record
     * replaces resultado at once. When AtualizarDados is false it is rendered directly; when true
     * a plain refetch follows, and its completion hides the overlay.
     */
    private void AtualizaAtendimento(final Geral.TParametro[] atualizacao) {
        progress.setVisibility(View.VISIBLE);
        final Handler handlerAtualiza = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultadoAtualiza = app.AtualizaAtendimento(resultado.DadosAtendimento.IdAtendimento, resultado.DadosAtendimento.Empresa, resultado.DadosAtendimento.Revenda, resultado.DadosAtendimento.Contato, resultado.DadosAtendimento.OsDMS.Nro, atualizacao, false);
                handlerAtualiza.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        if (resultadoAtualiza.Erro) {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(resultadoAtualiza.MensagemErro);
                        } else {
                            resultado = resultadoAtualiza.DadosAtendimento;
                            if (!resultadoAtualiza.AtualizarDados) {
                                AlimentaDados(true);

                                boolean confirmaHorario = false;
                                // Only the confirm-time parameter, OFICINA_STATUS_HORARIO_CONFIRMADO,
                                // switches the success feedback to a confirmation dialog. Every
                                // other update gets a toast.
                                for (Geral.TParametro parametro : atualizacao) {
                                    if (parametro.Nome.equals("OFICINA_STATUS_HORARIO_CONFIRMADO")) {
                                        confirmaHorario = true;
                                        break;
                                    }
                                }

                                if (confirmaHorario) {
                                    app.ut.MensagemConfirmacao("Horário confirmado com sucesso!");
                                } else {
                                    app.ut.MensagemToast("Operação realizada com sucesso.", true);
                                }
                                progress.setVisibility(View.GONE);
                            } else {
                                app.ut.MensagemToast("Operação realizada com sucesso.", true);
                                BuscaDados(false, false);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches a fresh appointment list for this key before receiving or closing. Exactly one of
     * the two flags is passed by its callers, and the matching registra method then reads
     * Agendamentos[0].
     */
    private void BuscaDadosAtualizados(final boolean recebimento, final boolean encerramento) {
        progress.setVisibility(View.VISIBLE);
        final Handler handlerAgendamentos = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                resultadoAgendamentos = app.BuscaListaAgendamentos("", "", "", "", empresa, revenda, contato, false);
                handlerAgendamentos.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoAgendamentos.Erro) {
                            app.ut.MensagemAviso(resultadoAgendamentos.MensagemErro);
                        } else {
                            if (recebimento) registraRecebimento();
                            if (encerramento) registraEncerramento();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Acts as a toggle. With no DataConclusao the user confirms finishing
     * (OFICINA_STATUS_CONCLUSAO "1"); with a date already set the user can move the services back
     * to in progress ("0").
     */
    private void registraEncerramento() {
        if (!getAgendamentoValido()) return;

        if (Utils.StringEmpty(resultadoAgendamentos.Agendamentos[0].DataConclusao)) {
            TelaPergunta pergunta = new TelaPergunta(app, "Confirma a conclusão dos serviços?");
            pergunta.btnOklistener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    Geral.TParametro parametro = new Geral.TParametro();
                    parametro.Nome = "OFICINA_STATUS_CONCLUSAO";
                    parametro.Valor = "1";
                    AtualizaAtendimento(new Geral.TParametro[]{parametro});
                }
            };
            pergunta.Show();
        } else {
            TelaPergunta pergunta = new TelaPergunta(app, "Marcar os serviços como andamento?");
            pergunta.btnOklistener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    Geral.TParametro parametro = new Geral.TParametro();
                    parametro.Nome = "OFICINA_STATUS_CONCLUSAO";
                    parametro.Valor = "0";
                    AtualizaAtendimento(new Geral.TParametro[]{parametro});
                }
            };
            pergunta.Show();
        }
    }

    /**
     * Asks the server to notify the customer of the current status; the result uses the shared
     * operacaook flag and the app's last error message.
     */
    private void EnviarNotificacaoCliente() {
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                operacaook = app.NotificarStatusAtendimento(resultado.ParametrosApp.IdEmpresa, resultado.DadosAtendimento.Contato);
                // getMainLooper() from the activity context, so the completion runs on the UI
                // thread like the other calls.
                Handler handle = new Handler(getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (!operacaook) {
                            app.ut.MensagemAviso(app.getMensagemErro());
                        } else {
                            app.ut.MensagemToast("Status enviado com sucesso!", true);
                        }
                    }
                });
            }
        }).start();
        
    }

    /**
     * A DMS user code is required only in the Geral module. Confirming sends
     * OFICINA_STATUS_HORARIO_CONFIRMADO "1", which AtualizaAtendimento answers with a confirmation
     * dialog instead of a toast.
     */
    private void handle_confirmaAgendamento() {
        if (app.Modulo == Geral.TModuloApp.Geral) {
            if (app.Configuracoes.CodigoDMS <= 0) {
                app.ut.MensagemAviso("Código de usuário não identificado.");
                return;
            }
        }
        TelaPergunta pergunta = new TelaPergunta(app, "Confirma o horário agendado?");
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Geral.TParametro parametro = new Geral.TParametro();
                parametro.Nome = "OFICINA_STATUS_HORARIO_CONFIRMADO";
                parametro.Valor = "1";
                AtualizaAtendimento(new Geral.TParametro[]{parametro});
            }
        };
        pergunta.Show();
    }

    /**
     * Fetches the PDF URL of the first checkin and hands the file to DownloadManager; sharing
     * happens later in onDownloadComplete when that download id finishes.
     */
    private void Handle_sharePDFTapped() {
        progress.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                final Geral.TBuscaPdfCheckinResultado resultadoPdf = app.BuscaPdfCheckin(resultado.DadosAtendimento.Checkins[0].Id);
                Handler handle = new Handler(getMainLooper());
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        progress.setVisibility(View.GONE);
                        if (resultadoPdf.Erro) {
                            app.ut.MensagemAviso(resultadoPdf.MensagemErro);
                        } else {
                            //ABRE O PDF PARA DOWNLOAD E COMPARTILHAMENTO.
                            File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            // Target is a random file name in the app's external pictures
                            // directory; the path is stored in LocalFileName because the
                            // completion receiver needs it to build the share URI.
                            LocalFileName = Uri.parse("file://" + root + "/" + app.ut.GerenateUID() + ".pdf");
                            Uri file2download = Uri.parse(resultadoPdf.Url);
                            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(file2download);
                            request.setTitle("Recebimento do Véiculo");
                            request.setDescription("Baixando...");
                            request.setAllowedOverMetered(true);
                            request.setAllowedOverRoaming(true);

                            // setRequiresCharging exists only from API level 24 (N), so it is
                            // skipped on older devices.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                request.setRequiresCharging(false);
                            }
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                            request.setVisibleInDownloadsUi(false);
                            request.setDestinationUri(LocalFileName);
                            // Only the most recent id is kept, so a completion for an earlier
                            // enqueued download no longer matches and is not shared.
                            downloadID = downloadManager.enqueue(request);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Needs a DMS user code; confirming sends OFICINA_NC "1", and handle_reabrirAgendamento sends
     * the same parameter with "0".
     */
    private void handle_naoCompareceu() {
        if (app.Configuracoes.CodigoDMS <= 0) {
            app.ut.MensagemAviso("Código de usuário não identificado.");
            return;
        }

        TelaPergunta pergunta = new TelaPergunta(app, "Atualizar o agendamento como <Não Compareceu>?");
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Geral.TParametro parametro = new Geral.TParametro();
                parametro.Nome = "OFICINA_NC";
                parametro.Valor = "1";
                AtualizaAtendimento(new Geral.TParametro[]{parametro});
            }
        };
        pergunta.Show();
    }

    private void handle_reabrirAgendamento() {
        if (app.Configuracoes.CodigoDMS <= 0) {
            app.ut.MensagemAviso("Código de usuário não identificado.");
            return;
        }
        TelaPergunta pergunta = new TelaPergunta(app, "Confirma a reabertura do agendamento?");
        pergunta.btnOklistener = new Constantes.OnBtnOk() {
            @Override
            public void onSelected(Object sender, String mensagem) {
                Geral.TParametro parametro = new Geral.TParametro();
                parametro.Nome = "OFICINA_NC";
                parametro.Valor = "0";
                AtualizaAtendimento(new Geral.TParametro[]{parametro});
            }
        };
        pergunta.Show();
    }

    /**
     * A null or empty list means the appointment is gone. A warning is shown whose OK closes the
     * screen, and false stops the caller before it reads Agendamentos[0].
     */
    private boolean getAgendamentoValido() {
        if ((resultadoAgendamentos.Agendamentos == null) || (resultadoAgendamentos.Agendamentos.length == 0)) {
            Constantes.OnBtnOk listener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    finish();
                }
            };
            app.ut.MensagemAviso("Este agendamento não está mais disponível para interação.", listener);
            return false;
        }
        return true;
    }

    /**
     * Toggle like registraEncerramento: with no DataRecebimento the receipt is confirmed
     * (OFICINA_STATUS_RECEBIMENTO_VEICULO "1"), otherwise it can be undone ("0").
     */
    private void registraRecebimento() {
        if (!getAgendamentoValido()) return;

        if (Utils.StringEmpty(resultadoAgendamentos.Agendamentos[0].DataRecebimento)) {
            TelaPergunta pergunta = new TelaPergunta(app, "Confirma o recebimento do veículo?");
            pergunta.btnOklistener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    Geral.TParametro parametro = new Geral.TParametro();
                    parametro.Nome = "OFICINA_STATUS_RECEBIMENTO_VEICULO";
                    parametro.Valor = "1";
                    AtualizaAtendimento(new Geral.TParametro[]{parametro});
                }
            };
            pergunta.Show();
        } else {
            TelaPergunta pergunta = new TelaPergunta(app, "Desmarcar o recebimento do veículo?");
            pergunta.btnOklistener = new Constantes.OnBtnOk() {
                @Override
                public void onSelected(Object sender, String mensagem) {
                    Geral.TParametro parametro = new Geral.TParametro();
                    parametro.Nome = "OFICINA_STATUS_RECEBIMENTO_VEICULO";
                    parametro.Valor = "0";
                    AtualizaAtendimento(new Geral.TParametro[]{parametro});
                }
            };
            pergunta.Show();
        }
    }

    /**
     * Adds the picked customer as driver of the chassis, with the owner id derived in
     * AlimentaDados. The server may ask to close the screen (FecharTela); otherwise the data
     * reloads. The success toast shows in both cases.
     */
    private void HandleNovoCondutor(final long codigoCliente) {
        progress.setVisibility(View.VISIBLE);
        final Handler handlerCondutor = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Geral.TIncluiSocioCondutorResultado resultadoCondutor = app.IncluiSocioCondutor("C", "I", clienteProprietario, codigoCliente, resultado.DadosAtendimento.Veiculo.Chassi, true);
                handlerCondutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (app.ut.IsFinishing()) return;
                        if (resultadoCondutor.Erro) {
                            progress.setVisibility(View.GONE);
                            app.ut.MensagemAviso(resultadoCondutor.MensagemErro);
                        } else {
                            if (resultadoCondutor.FecharTela) {
                                finish();
                            } else {
                                BuscaDados(true, false);
                            }
                            app.ut.MensagemToast("Operação realizada com sucesso.", true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 1021, the follow-up record, is handled: RESULT_OK closes this screen as
        // well, with ignorarUpdate set so the resume before closing does not refetch.
        if (requestCode == 1021) {
            if (resultCode == Activity.RESULT_OK) {
                ignorarUpdate = true;
                finish();
            }
        }
    }

    /**
     * Refreshes only when the broadcast's "data" extra equals "Empresa,Revenda,Contato" of the
     * loaded record, for example "1,2,345"; before a record is loaded every broadcast is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("data");
            if (resultado == null) return;
            if (resultado.DadosAtendimento == null) return;

            String agendaPK = resultado.DadosAtendimento.Empresa + "," + resultado.DadosAtendimento.Revenda + "," + resultado.DadosAtendimento.Contato;
            if (!app.ut.IsEqual(agendaPK, key)) return;

            BuscaDados(true, false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The action name is prefixed with the app signature. The receiver is registered on each
        // resume and unregistered in onPause, so it listens only while visible.
        registerReceiver(mMessageReceiver, new IntentFilter(Aplicacao.getAppSignature(this) + "BROADCAST_AGENDA_OFICINA"));
        // The first resume follows onCreate, which has already started a fetch.
        if (criandoTela) {
            criandoTela = false;
            return;
        }
        // Set just before a deliberate finish, so the resume on the way out does not start a
        // fetch.
        if (ignorarUpdate) {
            ignorarUpdate = false;
            return;
        }
        //se estiver salvando providencia, não permite o refresh
        if(dadosLinha != null && dadosLinha.incluindoProvidencia){
            return;
        }

        // Reloads without scrolling so the user keeps their place after returning from another
        // screen.
        BuscaDados(false, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    private long downloadID;
    private Uri LocalFileName;

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Matches only the id stored by Handle_sharePDFTapped. The file is shared through
            // FileProvider, with the authority from the PACKAGE_NAME string resource, and read
            // permission is granted to the receiving app.
            if (downloadID == id) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, getString(R.string.PACKAGE_NAME), new File(LocalFileName.getPath())));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Recebimento do Veículo...");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "PDF do recebimento...");
                startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(onDownloadComplete);
    }
}
