/*
 * Stand-in for the dealership's server, which can't be had here: a small HTTP server (JDK
 * HttpServer + Gson) holding its state in memory, loaded from a JSON data file (stubs/dados.json
 * is a sample). Each method the app posts to (/BuscaDadosAtendimento, ...) works on that state.
 * It also serves the check-in PDFs and the payment and offer pages it points to.
 * Run alone: java -cp ... movi.host.ServidorConcessionaria stubs/dados.json [port]
 */
package movi.host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import movi.componentes.Geral;

public class ServidorConcessionaria {

    /** An appointment as the server keeps it: what BuscaDadosAtendimento answers, and its state. */
    public static class Atendimento extends Geral.TBuscaDadosAtendimentoResultado {
        public boolean Cancelado;
    }

    public static class VeiculoCliente extends Geral.TVeiculo {
        public long IdClienteDMS;
    }

    public static class ClienteDMS extends Geral.TCliente {
        public String Documento = "";
        public int Pontos;
    }

    public static class Oferta {
        public int Tipo;
        public String Titulo = "";
    }

    public static class Dados {
        public Geral.TConfiguracoes Configuracoes;
        public List<Atendimento> Atendimentos = new ArrayList<>();
        public Geral.TCondicoesPagamento CondicoesPagamento;
        public List<Map<String, Object>> PlanoPeriodicos = new ArrayList<>();
        public Map<String, Map<String, String>> Periodicos = new LinkedHashMap<>();
        public List<VeiculoCliente> Veiculos = new ArrayList<>();
        public List<ClienteDMS> ClientesDMS = new ArrayList<>();
        public List<Geral.TMobBlocoHorario> Vendedores = new ArrayList<>();
        public List<Long> Chats = new ArrayList<>();
        public List<Oferta> Ofertas = new ArrayList<>();
        public int VersaoApp = 1;
        public long ProximoId = 9000;
    }

    public final Dados dados;
    private final Gson gson = new Gson();
    private HttpServer http;

    public ServidorConcessionaria(String arquivo) throws Exception {
        dados = gson.fromJson(new String(Files.readAllBytes(Paths.get(arquivo)), StandardCharsets.UTF_8), Dados.class);
    }

    public static void main(String[] args) throws Exception {
        ServidorConcessionaria servidor = new ServidorConcessionaria(args[0]);
        servidor.inicia(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Servidor em " + servidor.endereco());
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one). */
    public void inicia(int porta) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::atende);
        http.start();
    }

    public void para() {
        http.stop(0);
    }

    public String endereco() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private synchronized void atende(HttpExchange troca) {
        try {
            String[] caminho = troca.getRequestURI().getPath().substring(1).split("/");
            byte[] corpo;
            String tipo = "application/json; charset=utf-8";
            if (caminho[0].equals("pdf")) {
                corpo = Pdf("Checklist " + caminho[1]);
                tipo = "application/pdf";
            } else if (caminho[0].equals("pagamento") || caminho[0].equals("ofertas")) {
                StringBuilder html = new StringBuilder("<html><body><h1>" + (caminho[0].equals("pagamento") ? "Pagamento do atendimento " : "Ofertas do tipo ") + caminho[1] + "</h1>");
                for (Oferta oferta : dados.Ofertas) if (caminho[0].equals("ofertas") && caminho[1].equals(oferta.Tipo + "")) html.append("<p>").append(oferta.Titulo).append("</p>");
                corpo = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
                tipo = "text/html; charset=utf-8";
            } else {
                JsonObject p = gson.fromJson(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                Object resposta;
                try {
                    resposta = getClass().getMethod(caminho[0], JsonObject.class).invoke(this, p);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    resposta = Erro(e.getCause() instanceof Recusa ? e.getCause().getMessage() : "Erro interno: " + e.getCause());
                }
                corpo = gson.toJson(resposta).getBytes(StandardCharsets.UTF_8);
            }
            troca.getResponseHeaders().set("Content-Type", tipo);
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(corpo);
            }
        } catch (NoSuchMethodException e) {
            Fecha(troca, 404);
        } catch (Exception e) {
            Fecha(troca, 500);
        }
    }

    private static void Fecha(HttpExchange troca, int status) {
        try {
            troca.sendResponseHeaders(status, -1);
        } catch (Exception e) {
            // the client has gone
        }
        troca.close();
    }

    /** A refusal the app shows as MensagemErro. */
    static class Recusa extends RuntimeException {
        Recusa(String mensagem) {
            super(mensagem);
        }
    }

    private static Geral.TResultado Erro(String mensagem) {
        Geral.TResultado r = new Geral.TResultado();
        r.Erro = true;
        r.MensagemErro = mensagem;
        return r;
    }

    private static String Agora() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
    }

    private Atendimento Busca(JsonObject p) {
        for (Atendimento a : dados.Atendimentos) {
            Geral.TDadosAtendimento d = a.DadosAtendimento;
            if (!a.Cancelado && d.Contato == p.get("Contato").getAsLong()
                    && (!p.has("Empresa") || d.Empresa == p.get("Empresa").getAsInt())
                    && (!p.has("Revenda") || d.Revenda == p.get("Revenda").getAsInt())) return a;
        }
        throw new Recusa("Atendimento não encontrado.");
    }

    /** A copy, so that later changes don't reach an answer already given. */
    private Geral.TBuscaDadosAtendimentoResultado Copia(Atendimento a) {
        return gson.fromJson(gson.toJson(a), Geral.TBuscaDadosAtendimentoResultado.class);
    }

    //region Métodos

    public Object BuscaDadosAtendimento(JsonObject p) {
        Geral.TBuscaDadosAtendimentoResultado r = Copia(Busca(p));
        if (p.get("SolicitaPagamento").getAsBoolean()) r.CondicoesPagamento = dados.CondicoesPagamento;
        return r;
    }

    public Object AtualizaAtendimento(JsonObject p) {
        Atendimento a = Busca(p);
        Geral.TDadosAtendimento d = a.DadosAtendimento;
        Geral.TParametro[] parametros = gson.fromJson(p.get("Parametros"), Geral.TParametro[].class);
        Map<String, String> valores = new LinkedHashMap<>();
        for (Geral.TParametro parametro : parametros) valores.put(parametro.Nome, parametro.Valor);
        for (Map.Entry<String, String> v : valores.entrySet()) {
            boolean marca = v.getValue().equals("1");
            switch (v.getKey()) {
                case "OFICINA_CHASSI_AGENDAMENTO":
                    d.Veiculo = Veiculo(v.getValue());
                    break;
                case "SOLICITA_PAGAMENTO":
                    if (marca) d.Pagamentos = new Geral.TPagamento[]{Pagamento(a, valores.get("CONDICAO_PAGAMENTO"))};
                    break;
                case "CONDICAO_PAGAMENTO":
                    break;
                case "OFICINA_STATUS_CONCLUSAO":
                    d.DataConclusao = marca ? Agora() : "";
                    break;
                case "OFICINA_STATUS_HORARIO_CONFIRMADO":
                    d.DataConfirmacao = marca ? Agora() : "";
                    break;
                case "OFICINA_NC":
                    d.NaoCompareceu = marca;
                    break;
                case "OFICINA_STATUS_RECEBIMENTO_VEICULO":
                    d.DataRecebimento = marca ? Agora() : "";
                    break;
                case "OFICINA_PROVIDENCIA":
                    Geral.TProvidencia providencia = new Geral.TProvidencia();
                    providencia.Data = Agora();
                    providencia.Descricao = v.getValue();
                    List<Geral.TProvidencia> providencias = new ArrayList<>(Arrays.asList(d.Providencias == null ? new Geral.TProvidencia[0] : d.Providencias));
                    providencias.add(providencia);
                    d.Providencias = providencias.toArray(new Geral.TProvidencia[0]);
                    break;
                default:
                    throw new Recusa("Parâmetro desconhecido: " + v.getKey());
            }
        }
        Geral.TAtualizaAtendimentoResultado r = new Geral.TAtualizaAtendimentoResultado();
        r.DadosAtendimento = Copia(a);
        return r;
    }

    private Geral.TVeiculo Veiculo(String chassi) {
        for (Geral.TVeiculo v : dados.Veiculos) if (v.Chassi.equals(chassi)) return gson.fromJson(gson.toJson(v), Geral.TVeiculo.class);
        throw new Recusa("Veículo não encontrado: " + chassi);
    }

    /** A pending payment of the external ("E") items, by one of the payment conditions. */
    private Geral.TPagamento Pagamento(Atendimento a, String condicao) {
        Geral.TPagamento pagamento = new Geral.TPagamento();
        for (String[] linha : dados.CondicoesPagamento.ListaDados[0].Dados) {
            if (linha[0].equals(condicao)) pagamento.Condicao = linha[1];
        }
        if (pagamento.Condicao.isEmpty()) throw new Recusa("Condição de pagamento não encontrada: " + condicao);
        for (Geral.TSolicitacao s : a.Solicitacoes) {
            if (s.TIPO_SERVICO_OS.equals("E") && s.Itens != null) {
                for (Geral.TSolicitacaoItem item : s.Itens) pagamento.Valor += item.VAL_TOTAL;
            }
        }
        if (pagamento.Valor == 0) throw new Recusa("Nada a cobrar neste atendimento.");
        pagamento.Situacao = "P";
        pagamento.UrlPagto = endereco() + "pagamento/" + a.DadosAtendimento.Contato;
        return pagamento;
    }

    public Object BuscaListaAgendamentos(JsonObject p) {
        List<Geral.TAgendamento> lista = new ArrayList<>();
        for (Atendimento a : dados.Atendimentos) {
            Geral.TDadosAtendimento d = a.DadosAtendimento;
            if (a.Cancelado) continue;
            if (p.get("Empresa").getAsInt() > 0 && d.Empresa != p.get("Empresa").getAsInt()) continue;
            if (p.get("Revenda").getAsInt() > 0 && d.Revenda != p.get("Revenda").getAsInt()) continue;
            if (p.get("Contato").getAsLong() > 0 && d.Contato != p.get("Contato").getAsLong()) continue;
            if (!d.Veiculo.Placa.contains(p.get("Placa").getAsString())) continue;
            if (!d.NomeClienteAtendimento.toUpperCase().contains(p.get("NomeCliente").getAsString().toUpperCase())) continue;
            Geral.TAgendamento ag = new Geral.TAgendamento();
            ag.Empresa = d.Empresa;
            ag.Revenda = d.Revenda;
            ag.Contato = d.Contato;
            ag.NomeCliente = d.NomeClienteAtendimento;
            ag.Placa = d.Veiculo.Placa;
            ag.Modelo = d.Veiculo.Modelo;
            ag.DataAgendamento = d.DataAgendamento;
            ag.DataRecebimento = d.DataRecebimento;
            ag.DataConclusao = d.DataConclusao;
            lista.add(ag);
        }
        Geral.TBuscaListaAgendamentosResultado r = new Geral.TBuscaListaAgendamentosResultado();
        r.Agendamentos = lista.toArray(new Geral.TAgendamento[0]);
        return r;
    }

    public Object ReagendarServico(JsonObject p) {
        Geral.TDadosAtendimento d = Busca(p).DadosAtendimento;
        Geral.TMobBlocoHorario vendedor = null;
        for (Geral.TMobBlocoHorario v : dados.Vendedores) if (v.CodigoCliente == p.get("CodigoVendedor").getAsLong()) vendedor = v;
        if (vendedor == null) throw new Recusa("Consultor não encontrado.");
        d.DataAgendamento = p.get("DataHoraIni").getAsString();
        d.DataFimAgendamento = p.get("DataHoraFim").getAsString();
        d.NomeConsultor = vendedor.NomeVendedor;
        return new Geral.TResultado();
    }

    public Object CancelaAgendamentoDMS(JsonObject p) {
        Busca(p).Cancelado = true;
        return new Geral.TResultado();
    }

    public Object NotificarStatusAtendimento(JsonObject p) {
        Busca(p).DadosAtendimento.DataNotificacao = Agora();
        return new Geral.TResultado();
    }

    /** Operacao "I" links the client as driver of the chassis' appointments; "E" unlinks it (the owner takes the vehicle away). */
    public Object IncluiSocioCondutor(JsonObject p) {
        long codigo = p.get("CodigoCliente").getAsLong();
        String chassi = p.get("Chassi").getAsString();
        Geral.TIncluiSocioCondutorResultado r = new Geral.TIncluiSocioCondutorResultado();
        Geral.TCliente cliente = null;
        for (ClienteDMS c : dados.ClientesDMS) if (c.CodigoCliente == codigo) cliente = c;
        if (cliente == null) throw new Recusa("Cliente não encontrado.");
        for (Atendimento a : dados.Atendimentos) {
            if (!a.DadosAtendimento.Veiculo.Chassi.equals(chassi)) continue;
            List<Geral.TCliente> clientes = new ArrayList<>(Arrays.asList(a.Clientes == null ? new Geral.TCliente[0] : a.Clientes));
            clientes.removeIf(c -> c.CodigoCliente == codigo);
            if (p.get("Operacao").getAsString().equals("I")) {
                Geral.TCliente condutor = gson.fromJson(gson.toJson(cliente), Geral.TCliente.class);
                condutor.Origem = "C";
                clientes.add(condutor);
            } else if (codigo == p.get("ClienteProprietario").getAsLong()) {
                a.DadosAtendimento.Veiculo = new Geral.TVeiculo();
                r.FecharTela = true;
            }
            a.Clientes = clientes.toArray(new Geral.TCliente[0]);
        }
        return r;
    }

    public Object BuscaVeiculosCliente(JsonObject p) {
        List<Geral.TVeiculo> veiculos = new ArrayList<>();
        for (VeiculoCliente v : dados.Veiculos) if (v.IdClienteDMS == p.get("IdClienteDMS").getAsLong()) veiculos.add(v);
        Geral.TBuscaVeiculosClienteResultado r = new Geral.TBuscaVeiculosClienteResultado();
        r.Veiculos = veiculos.toArray(new Geral.TVeiculo[0]);
        return r;
    }

    public Object BuscaClientesDMS(JsonObject p) {
        String texto = p.get("Texto").getAsString().toUpperCase();
        if (texto.trim().length() < 3) throw new Recusa("Informe ao menos 3 letras do nome ou o documento.");
        List<Geral.TCliente> clientes = new ArrayList<>();
        for (ClienteDMS c : dados.ClientesDMS) if (c.Nome.toUpperCase().contains(texto) || c.Documento.equals(texto)) clientes.add(c);
        Geral.TBuscaClientesResultado r = new Geral.TBuscaClientesResultado();
        r.Clientes = clientes.toArray(new Geral.TCliente[0]);
        return r;
    }

    /** One-hour slots from 08:00 to 17:00 of each consultant, less those booked on that date. */
    public Object BuscaHorariosVendedores(JsonObject p) {
        String data = p.get("Data").getAsString();
        List<Geral.TMobBlocoHorario> horarios = new ArrayList<>();
        for (Geral.TMobBlocoHorario vendedor : dados.Vendedores) {
            for (int hora = 8; hora < 17; hora++) {
                String inicio = String.format("%02d:00", hora);
                boolean ocupado = false;
                for (Atendimento a : dados.Atendimentos) {
                    ocupado |= !a.Cancelado && a.DadosAtendimento.DataAgendamento.equals(data + " " + inicio) && a.DadosAtendimento.NomeConsultor.equals(vendedor.NomeVendedor);
                }
                if (ocupado) continue;
                Geral.TMobBlocoHorario bloco = new Geral.TMobBlocoHorario();
                bloco.HoraIni = inicio;
                bloco.HoraFim = String.format("%02d:00", hora + 1);
                bloco.CodigoCliente = vendedor.CodigoCliente;
                bloco.NomeVendedor = vendedor.NomeVendedor;
                horarios.add(bloco);
            }
        }
        Geral.TBuscaHorariosResultado r = new Geral.TBuscaHorariosResultado();
        r.Horarios = horarios.toArray(new Geral.TMobBlocoHorario[0]);
        return r;
    }

    public Object BuscaUltimoServico(JsonObject p) {
        long cliente = p.get("IdClienteDMS").getAsLong();
        Geral.TBuscaUltimoServicoResultado r = new Geral.TBuscaUltimoServicoResultado();
        for (VeiculoCliente v : dados.Veiculos) if (v.IdClienteDMS == cliente) r.QuantidadeVeiculos++;
        for (Atendimento a : dados.Atendimentos) {
            if (a.Cancelado || a.IdClienteDMS != cliente) continue;
            Geral.TOsDMS os = a.DadosAtendimento.OsDMS;
            if (os.Nro <= 0) r.QuantidadeAgendamentos++;
            else if (os.SituacaoOs.equals("9")) r.QuantidadeOs++;
            else r.QuantidadeOsAndamento++;
        }
        return r;
    }

    public Object BuscaTiposOfertas(JsonObject p) {
        Geral.TBuscaOfertasResultado r = new Geral.TBuscaOfertasResultado();
        r.Tipos = dados.Ofertas.stream().mapToInt(o -> o.Tipo).distinct().toArray();
        return r;
    }

    public Object BuscaVersaoApp(JsonObject p) {
        Geral.TVersaoAppResultado r = new Geral.TVersaoAppResultado();
        r.Versao = dados.VersaoApp;
        return r;
    }

    public Object BuscaFidelidade(JsonObject p) {
        for (ClienteDMS c : dados.ClientesDMS) {
            if (c.CodigoCliente == p.get("IdClienteDMS").getAsLong()) {
                Geral.TFidelidadeResultado r = new Geral.TFidelidadeResultado();
                r.Nome = c.Nome;
                r.Pontos = c.Pontos;
                return r;
            }
        }
        throw new Recusa("Cliente não participa do programa de fidelidade.");
    }

    public Object ChatNovo(JsonObject p) {
        Geral.TChatNovoResultado r = new Geral.TChatNovoResultado();
        r.IdChat = dados.ProximoId++;
        dados.Chats.add(r.IdChat);
        return r;
    }

    public Object BuscaDadosCheckin(JsonObject p) {
        String tipo = p.get("Tipo").getAsString();
        if (!tipo.equals("A") && !tipo.equals("I")) throw new Recusa("Tipo de checklist inválido.");
        Geral.TDadosAtendimento d = Busca(p).DadosAtendimento;
        Geral.TCheckin checkin = new Geral.TCheckin();
        checkin.Id = dados.ProximoId++;
        checkin.Tipo = tipo;
        checkin.Data = Agora();
        List<Geral.TCheckin> checkins = new ArrayList<>(Arrays.asList(d.Checkins == null ? new Geral.TCheckin[0] : d.Checkins));
        checkins.add(checkin);
        d.Checkins = checkins.toArray(new Geral.TCheckin[0]);
        Geral.TBuscaDadosCheckinResultado r = new Geral.TBuscaDadosCheckinResultado();
        r.IdCheckin = checkin.Id;
        return r;
    }

    public Object BuscaPdfCheckin(JsonObject p) {
        long id = p.get("IdCheckin").getAsLong();
        for (Atendimento a : dados.Atendimentos) {
            if (a.DadosAtendimento.Checkins == null) continue;
            for (Geral.TCheckin c : a.DadosAtendimento.Checkins) {
                if (c.Id == id) {
                    Geral.TBuscaPdfCheckinResultado r = new Geral.TBuscaPdfCheckinResultado();
                    r.Url = endereco() + "pdf/" + id;
                    return r;
                }
            }
        }
        throw new Recusa("Checklist não encontrado.");
    }

    /** The plan's rows with the chassis' status of each km; unless ApenasConsulta, first records the status sent for that km. */
    public Object CalculaPeriodicosDMS(JsonObject p) {
        String chassi = p.get("Chassi").getAsString();
        if (chassi.isEmpty()) throw new Recusa("Chassi não informado.");
        Map<String, String> status = dados.Periodicos.computeIfAbsent(chassi, k -> new LinkedHashMap<>());
        if (!p.get("ApenasConsulta").getAsBoolean()) status.put(p.get("Kilometragem").getAsString(), p.get("Status").getAsString());
        List<Map<String, Object>> linhas = new ArrayList<>();
        for (Map<String, Object> item : dados.PlanoPeriodicos) {
            Map<String, Object> linha = new LinkedHashMap<>(item);
            String km = String.valueOf(((Number) item.get("KILOMETRAGEM")).intValue());
            linha.put("STATUS", status.getOrDefault(km, ""));
            linhas.add(linha);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Linhas", linhas);
        return r;
    }
    //endregion

    /** A one-page PDF with one line of text. */
    static byte[] Pdf(String texto) {
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        String conteudo = "BT /F1 18 Tf 72 770 Td (" + texto + ") Tj ET";
        objetos[3] = "<< /Length " + conteudo.length() + " >>\nstream\n" + conteudo + "\nendstream";
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
