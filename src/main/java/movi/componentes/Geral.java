/*
 * Holds the enums the app switches on and the plain field classes that Gson converts to and from
 * the server's JSON and the saved settings. Field names are the JSON keys, so renaming one breaks
 * matching with the server or with stored preferences. Gson uses the no-argument constructors, so
 * fields that start as "" or as new objects keep those values when the JSON lacks them, while
 * arrays stay null. Every server result extends TResultado so that Aplicacao.Chamar can mark any
 * of them as failed.
 */
package movi.componentes;

/**
 * Shared enums and the data the screens exchange with the dealership's server.
 */
public class Geral {

    /** The order is part of the TIPO_MODULO extra, which carries ordinal(). */
    public enum TModuloApp {
        Geral, Concessionaria
    }

    /**
     * Aplicacao.PermissaoFuncao compares these names as text with Configuracoes.FuncoesPermitidas,
     * so each constant must be spelled exactly as it appears in that list.
     */
    public enum TDicFuncao {
        FuncaoEditarFichaSeguimento, FuncaoSolicitarPagamento, MenuFichaSeguimento,
        FuncaoEditaRecebimentoVeiculoOficina, FuncaoRegistrarChecklistVeiculo, FuncaoCancelarAgendaOficina
    }

    public enum TTipoConfiguracao {
        /**
         * Picks load or save in Aplicacao.CarregaGravaConfiguracoes.
         */
        CARREGAR, GRAVAR
    }

    public static class TConfigApp {
        /**
         * Filled from string resources each time an Aplicacao is built and never saved.
         */
        public String DominioLogin = "";
        public String NomeAplicativo = "";
    }

    /** The user's settings, kept in the app's preferences. */
    public static class TConfiguracoes {
        /**
         * Holds this default until a saved value replaces it; Aplicacao appends method names to it
         * directly, so it ends with a slash.
         */
        public String URLServidor = "http://127.0.0.1:8080/";
        public int CodigoDMS;
        public boolean AcessoConsumidor, AcessoAnonimo;
        public String TipoConcessionaria = "";
        public long IdUsuario, IdClienteDMS, IdClienteUsuario;
        public int IdEmpresaGrupo, IdEmpresaPreferencia;
        public String URLPecas = "", URLRadio = "";
        public boolean FidelidadeAtiva, ExibeAcompanhaEntrega, ExibeAcompanhaServico, ExibeMenuNotaFiscal, ExibeSeminovos, OcultaAgendaOficina;
        /**
         * An empty list makes PermissaoFuncao deny every function.
         */
        public String[] FuncoesPermitidas = new String[0];
        /**
         * Stays false until the user taps Aceitar in Aplicacao.SolicitaPolitica, which then saves
         * the settings.
         */
        public boolean PoliticaAceita;
        /**
         * Conectado checks Nome and Email, ValidaCamposObrigatoriosLead also checks Telefone, and
         * PossuiCPFCadastrado checks CPF; a blank value counts as missing.
         */
        public String Nome = "", CPF = "", Telefone = "", Email = "";
    }

    public static class TResultado {
        public boolean Erro;
        /**
         * "" on success unless the server sends a message; Aplicacao.Chamar fills it with the
         * exception's text when communication fails.
         */
        public String MensagemErro = "";
    }

    public static class TBuscaDadosAtendimentoResultado extends TResultado {
        public long IdClienteDMS;
        public TCliente[] Clientes;
        public TParametrosApp ParametrosApp = new TParametrosApp();
        public TDadosAtendimento DadosAtendimento;
        public TCondicoesPagamento CondicoesPagamento;
        /**
         * Written to the local OFI_SOLICITACAO tables after each successful fetch; a null here
         * clears the local rows for the appointment.
         */
        public TSolicitacao[] Solicitacoes;
    }

    public static class TParametrosApp {
        public boolean PagamentoRemoto, MostrarValoresOSAndamento;
        public String NomeApp = "", AppLink = "";
        public int IdEmpresa, IdEmpresaGrupo;
    }

    public static class TDadosAtendimento {
        public int Empresa, Revenda, IdCheckinCapa;
        public long Contato, IdAtendimento, IdLeadPrincipal;
        public String NomeClienteAtendimento = "", NomeConsultor = "", DataAgendamento = "";
        public String DataFimAgendamento = "", DataConfirmacao = "", DataRecebimento = "", DataConclusao = "", DataNotificacao = "";
        public boolean NaoCompareceu;
        public TOsDMS OsDMS = new TOsDMS();
        public TPagamento[] Pagamentos;
        public TVeiculo Veiculo = new TVeiculo();
        public TCheckin[] Checkins;
        public TProvidencia[] Providencias;
    }

    public static class TOsDMS {
        public long Nro;
        public String SituacaoOs = "";
    }

    public static class TPagamento {
        public String Situacao = "", UrlPagto = "", Condicao = "";
        public double Valor;
    }

    public static class TVeiculo {
        public String Chassi = "", Placa = "", Modelo = "";
    }

    public static class TCheckin {
        public long Id;
        public String Tipo = "", Data = "";
    }

    public static class TProvidencia {
        public String Data = "", Descricao = "";
    }

    public static class TSolicitacao {
        public long ID;
        public String TIPO_SERVICO_OS = "", DESCRICAO = "", STATUS = "";
        /**
         * May be null, in which case GravaSolicitacoes stores the request without items.
         */
        public TSolicitacaoItem[] Itens;
    }

    public static class TSolicitacaoItem {
        public String TIPO = "", DESCRICAO = "";
        public double QUANTIDADE, VAL_TOTAL;
    }

    /** Field names of a list and its rows of values, as Utils.AlimentaDataTable reads them. */
    public static class TCondicoesPagamento {
        public TGrupoCampos[] GrupoCampos;
        public TListaDados[] ListaDados;
    }

    public static class TGrupoCampos {
        public String[] Campos;
    }

    public static class TListaDados {
        /**
         * Each inner array is one row of text values, matched by position to the names in a
         * TGrupoCampos.
         */
        public String[][] Dados;
    }

    public static class TCliente {
        public long IdCliente, CodigoCliente;
        public String Nome = "", TelCelular = "", Origem = "";
    }

    public static class TAtualizaAtendimentoResultado extends TResultado {
        public TBuscaDadosAtendimentoResultado DadosAtendimento;
        public boolean AtualizarDados;
    }

    public static class TBuscaListaAgendamentosResultado extends TResultado {
        public TAgendamento[] Agendamentos;
    }

    public static class TAgendamento {
        public int Empresa, Revenda;
        public long Contato;
        public String NomeCliente = "", Placa = "", Modelo = "", DataAgendamento = "", DataRecebimento = "", DataConclusao = "";
    }

    public static class TBuscaDadosCheckinResultado extends TResultado {
        public long IdCheckin;
    }

    public static class TEnviaArquivoResultado extends TResultado {
        public String ArquivoUrl = "";
    }

    public static class TChatNovoResultado extends TResultado {
        public long IdChat;
    }

    public static class TBuscaPdfCheckinResultado extends TResultado {
        public String Url = "";
    }

    public static class TIncluiSocioCondutorResultado extends TResultado {
        public boolean FecharTela;
    }

    public static class TMobBlocoHorario {
        public String HoraIni = "", HoraFim = "", NomeVendedor = "";
        public long CodigoCliente;
    }

    public static class TBotao {
        public String Texto = "", CorTexto = "", CorFundo = "", CorBorda = "", IconTintColor = "";
        public int IconeInt, CornerRadious;
    }

    public static class TParametro {
        /**
         * Both are text; AtualizaAtendimento sends an array of these as Parametros.
         */
        public String Nome = "", Valor = "";
    }

    public static class TBuscaVeiculosClienteResultado extends TResultado {
        public TVeiculo[] Veiculos;
    }

    public static class TBuscaClientesResultado extends TResultado {
        public TCliente[] Clientes;
    }

    public static class TBuscaHorariosResultado extends TResultado {
        public TMobBlocoHorario[] Horarios;
    }

    public static class TBuscaOfertasResultado extends TResultado {
        public int[] Tipos;
    }

    public static class TVersaoAppResultado extends TResultado {
        public int Versao;
    }

    public static class TFidelidadeResultado extends TResultado {
        public String Nome = "";
        public int Pontos;
    }

    public static class TBuscaUltimoServicoResultado extends TResultado {
        public int QuantidadeOs, QuantidadeVeiculos, QuantidadeAgendamentos, QuantidadeOsAndamento;
    }
}
