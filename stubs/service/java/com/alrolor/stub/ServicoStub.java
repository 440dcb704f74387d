// Stand-in for the app's web service, its image service and the maps provider's distance service,
// which can't be had here. A small HTTP server on 127.0.0.1 that the app reaches through the JVM's
// proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so every address in the
// app stays as written. Its records live in memory, loaded from seed.txt beside this folder and
// from the app's bundled city file; every call does its work on them.
//
// Start: java -cp target/test-classes com.alrolor.stub.ServicoStub <port>
package com.alrolor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class ServicoStub {

    public static final String SEED = "stubs/service/seed.txt";
    public static final String CIDADES = "src/main/assets/cidades.txt";
    static final int FRETES_POR_PAGINA = 25;
    static final double FATOR_ESTRADA = 1.2;
    static final double VELOCIDADE_MEDIA_KMH = 60;

    static final String[][] UFS = {{"11", "RO"}, {"12", "AC"}, {"13", "AM"}, {"14", "RR"}, {"15", "PA"}, {"16", "AP"},
            {"17", "TO"}, {"21", "MA"}, {"22", "PI"}, {"23", "CE"}, {"24", "RN"}, {"25", "PB"}, {"26", "PE"},
            {"27", "AL"}, {"28", "SE"}, {"29", "BA"}, {"31", "MG"}, {"32", "ES"}, {"33", "RJ"}, {"35", "SP"},
            {"41", "PR"}, {"42", "SC"}, {"43", "RS"}, {"50", "MS"}, {"51", "MT"}, {"52", "GO"}, {"53", "DF"}};

    /** A record: its fields by name, as the seed gives them or the calls set them. */
    public static class Registro extends LinkedHashMap<String, String> {
        public int num(String campo) {
            String v = get(campo);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }
    }

    final Map<Integer, String[]> cidades = new LinkedHashMap<>();
    final Map<String, List<Registro>> registros = new HashMap<>();
    public final Map<String, String> imagens = new LinkedHashMap<>();
    public final Map<String, String> senhasEnviadas = new HashMap<>();
    private final Random random = new Random();
    private HttpServer servidor;

    public ServicoStub(String seed, String arquivoCidades) throws IOException {
        for (String linha : Files.readAllLines(Paths.get(arquivoCidades), StandardCharsets.UTF_8)) {
            String[] c = linha.split(";");
            if (c.length >= 5) {
                cidades.put(Integer.parseInt(c[0]), c);
            }
        }
        for (String linha : Files.readAllLines(Paths.get(seed), StandardCharsets.UTF_8)) {
            if (linha.trim().isEmpty() || linha.startsWith("#")) {
                continue;
            }
            String[] partes = linha.split("\\|");
            Registro r = new Registro();
            for (int i = 1; i < partes.length; i++) {
                int igual = partes[i].indexOf('=');
                r.put(partes[i].substring(0, igual), partes[i].substring(igual + 1));
            }
            if (r.containsKey("senha")) {
                r.put("senha", md5(r.get("senha")));
            }
            if (partes[0].equals("checkin")) {
                Registro v = busca("veiculo", "placa", r.get("placa"));
                fazCheckin(v, r.get("latitude"), r.get("longitude"), r.get("data"), r.get("hora"));
            } else {
                lista(partes[0]).add(r);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ServicoStub stub = new ServicoStub(SEED, CIDADES);
        stub.inicia(Integer.parseInt(args[0]));
        System.out.println("Service stand-in on 127.0.0.1:" + stub.porta());
    }

    public void inicia(int porta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", this::atende);
        servidor.start();
    }

    public int porta() {
        return servidor.getAddress().getPort();
    }

    public void para() {
        servidor.stop(0);
    }

    List<Registro> lista(String tipo) {
        return registros.computeIfAbsent(tipo, k -> new ArrayList<>());
    }

    public Registro busca(String tipo, String campo, String valor) {
        for (Registro r : lista(tipo)) {
            if (valor != null && valor.equalsIgnoreCase(r.get(campo))) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void atende(HttpExchange troca) throws IOException {
        try {
            String host = troca.getRequestHeaders().getFirst("Host");
            String caminho = troca.getRequestURI().getPath();
            if (host != null && host.startsWith("maps.googleapis.com")) {
                responde(troca, 200, "application/json", distancia(troca.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(troca.getRequestMethod())) {
                responde(troca, 200, "text/xml; charset=utf-8", soap(ler(troca.getRequestBody())).getBytes(StandardCharsets.UTF_8));
            } else if (caminho.endsWith(".asmx")) {
                responde(troca, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                responde(troca, 200, "image/png", imagemPadrao());
            }
        } catch (Exception e) {
            e.printStackTrace();
            responde(troca, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void responde(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(status, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }

    private static String ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A plain placeholder image: one grey square. */
    private static byte[] imagemPadrao() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, 0x9E9E9E);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- SOAP

    private String soap(String xml) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Element corpo = primeiro((Element) fabrica.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0));
        String metodo = corpo.getLocalName();
        Map<String, String> p = new HashMap<>();
        for (Node n = corpo.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                p.put(n.getLocalName(), n.getTextContent());
            }
        }
        String resultado;
        synchronized (this) {
            resultado = chama(metodo, p);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + metodo + "Response xmlns=\"http://tempuri.org/\"><" + metodo + "Result>" + escapaXml(resultado)
                + "</" + metodo + "Result></" + metodo + "Response></soap:Body></soap:Envelope>";
    }

    private static Element primeiro(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("SOAP body without a call");
    }

    String chama(String metodo, Map<String, String> p) {
        switch (metodo) {
            case "GetLoginSite": return login(p.get("login"), p.get("senha"));
            case "CadastraUsuario": return cadastraUsuario(p);
            case "CompletaCadastro": return completaCadastro(p);
            case "AlteraDados": return alteraDados(p);
            case "SalvaDados": return salvaDados(p);
            case "VerificaAvisos": return avisos(inteiro(p.get("codUsuario")));
            case "EsqueciSenha": return String.valueOf(esqueciSenha(p.get("placa")));
            case "CadastraVeiculo": return String.valueOf(cadastraVeiculo(p));
            case "EditaVeiculo": return String.valueOf(editaVeiculo(p));
            case "GetVeiculosAll": return veiculos(inteiro(p.get("codUsuario")));
            case "GetMarcasAll": return tabela("Marcas", "marca", "codMarcaVeiculo", "descMarcaVeiculo");
            case "GetTiposVeiculo": return tabela("TiposVeiculo", "tipoVeiculo", "codTipoVeiculo", "descTipoVeiculo");
            case "GetTiposCarroceria": return tabela("TiposCarroceria", "tipoCarroceria", "codTipoCarroceria", "descTipoCarroceria");
            case "SetaCheckinAtivo": return String.valueOf(checkin(p));
            case "SetaCheckinInativo": return String.valueOf(checkout(p.get("placa")));
            case "GetFretesV3": return fretes(inteiro(p.get("pagina")));
            case "VisualizacaoAnuncio": return String.valueOf(visualizacao(p));
            case "SetNotificacoesFrete": return String.valueOf(interesse(p));
            case "GetCidadesByEstado": return cidadesDoEstado(inteiro(p.get("codEstado")));
            case "GetDadosCEP": return cep(p.get("cep"));
            case "SalvaImagem": return salvaImagem(p);
            default: throw new IllegalArgumentException("unknown method " + metodo);
        }
    }

    // ---------------------------------------------------------------- users

    private String login(String login, String senha) {
        Registro u = busca("usuario", "email", login);
        Registro v = null;
        if (u == null) {
            v = busca("veiculo", "placa", login);
            u = v != null ? busca("usuario", "cod", v.get("usuario")) : null;
        }
        if (u == null || senha == null || !senha.equals(u.get("senha"))) {
            return "{\"Usuario\":[]}";
        }
        if (v == null) {
            v = busca("veiculo", "usuario", u.get("cod"));
        }
        Json j = new Json().num("UsuarioPerfil", u.num("perfil")).num("codUsuario", u.num("cod"))
                .str("dtaCadastro", u.get("dtaCadastro")).str("NomeCidadeEstadoUsuario", cidadeEstado(u.num("codCidade")));
        if (u.num("perfil") == 3) {
            j.str("nomeUsuario", u.get("nome")).str("email", u.get("email")).num("codStatus", u.num("status"));
        } else {
            j.str("Nome", u.get("nome")).str("Email", u.get("email")).num("CodStatusUsuario", u.num("status"))
                    .num("CodCidadeUsuario", u.num("codCidade"));
            if (v != null) {
                j.num("codVeiculo", v.num("cod")).str("placa", v.get("placa"))
                        .num("codTipoVeiculo", v.num("tipo")).num("codTipoCarroceria", v.num("carroceria"))
                        .str("TipoVeiculo", descricao("tipoVeiculo", v.get("tipo")))
                        .str("TipoCarroceria", descricao("tipoCarroceria", v.get("carroceria")))
                        .str("descMarca", v.get("marca")).num("ano", v.num("ano")).num("capacidade", v.num("capacidade"))
                        .bool("indRastreador", v.num("rastreador") == 1)
                        .bool("TemCheckin", v.containsKey("codigoCheckin"));
                // With no check-in its fields are empty and its code null.
                String[] cidade = cidades.get(v.num("codCidadeCheckin"));
                j.str("LatitudeCheckin", v.getOrDefault("latitude", "")).str("LongitudeCheckin", v.getOrDefault("longitude", ""))
                        .str("DescCidadeCheckin", cidade != null ? cidade[2] : "").num("CodCidadeCheckin", v.num("codCidadeCheckin"))
                        .str("DataCheckin", v.getOrDefault("dataCheckin", "")).str("HoraCheckin", v.getOrDefault("horaCheckin", ""));
                if (v.containsKey("codigoCheckin")) {
                    j.num("CodigoCheckin", v.num("codigoCheckin"));
                } else {
                    j.str("CodigoCheckin", null);
                }
            }
        }
        return "{\"Usuario\":[" + j + "]}";
    }

    private String cadastraUsuario(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "EMAIL_INVALIDO";
        }
        if (busca("usuario", "email", email) != null) {
            return "EMAIL_REPETIDO";
        }
        String cpfCnpj = p.getOrDefault("cpfCnpj", "");
        if (!cpfCnpj.isEmpty() && busca("usuario", "cpfCnpj", cpfCnpj) != null) {
            return "CPFCNPJ_REPETIDO";
        }
        Registro u = new Registro();
        u.put("cod", String.valueOf(proximo("usuario")));
        u.put("perfil", "ANUNCIANTE".equals(p.get("tipoUsuario")) ? "3" : "4");
        u.put("nome", p.get("nome"));
        u.put("email", email);
        u.put("senha", md5(p.getOrDefault("senha", "")));
        u.put("status", "1");
        u.put("cpfCnpj", cpfCnpj);
        u.put("telefone", p.get("telefone"));
        u.put("codCidade", "0");
        u.put("dtaCadastro", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        lista("usuario").add(u);
        return "SUCESSO";
    }

    private String completaCadastro(Map<String, String> p) {
        Registro u = busca("usuario", "cod", p.get("codUsuario"));
        if (u == null || !cidades.containsKey(inteiro(p.get("codCidade")))) {
            return "ERRO";
        }
        for (String campo : new String[]{"cep", "endereco", "numero", "complemento", "bairro", "codCidade"}) {
            u.put(campo, p.get(campo));
        }
        return "SUCESSO";
    }

    private String alteraDados(Map<String, String> p) {
        Registro u = busca("usuario", "cod", p.get("codUsuario"));
        if (u == null) {
            return "ERRO";
        }
        if (!u.get("senha").equals(p.get("senhaAtual"))) {
            return "SENHA_INVALIDA";
        }
        int codCidade = inteiro(p.get("codCidade"));
        if (codCidade != 0 && !cidades.containsKey(codCidade)) {
            return "ERRO";
        }
        if (!p.getOrDefault("nome", "").trim().isEmpty()) {
            u.put("nome", p.get("nome").trim());
        }
        if (!p.getOrDefault("novaSenha", "").isEmpty()) {
            u.put("senha", md5(p.get("novaSenha")));
        }
        if (codCidade != 0) {
            u.put("codCidade", String.valueOf(codCidade));
        }
        return "SUCESSO";
    }

    private String salvaDados(Map<String, String> p) {
        Registro u = busca("usuario", "cod", p.get("codUsuario"));
        int codCidade = inteiro(p.get("codCidade"));
        if (u == null || !cidades.containsKey(codCidade)) {
            return "ERRO";
        }
        u.put("codCidade", String.valueOf(codCidade));
        return "SUCESSO";
    }

    /** The user's notices not yet delivered; each is delivered once. */
    private String avisos(int codUsuario) {
        StringBuilder s = new StringBuilder();
        for (Registro a : lista("aviso")) {
            if (a.num("usuario") == codUsuario && !a.containsKey("entregue")) {
                a.put("entregue", "1");
                s.append(s.length() > 0 ? "," : "").append(new Json().str("descAviso", a.get("texto")));
            }
        }
        return "{\"Avisos\":[" + s + "]}";
    }

    // ---------------------------------------------------------------- vehicles

    private boolean esqueciSenha(String placa) {
        Registro v = busca("veiculo", "placa", placa);
        if (v == null) {
            return false;
        }
        String nova = String.valueOf(100000 + random.nextInt(900000));
        busca("usuario", "cod", v.get("usuario")).put("senha", md5(nova));
        senhasEnviadas.put(placa.toUpperCase(), nova);
        return true;
    }

    private boolean cadastraVeiculo(Map<String, String> p) {
        String placa = p.getOrDefault("placa", "").toUpperCase();
        String tipo = codigo("tipoVeiculo", p.get("tipoVeiculo"));
        String carroceria = codigo("tipoCarroceria", p.get("carroceria"));
        if (busca("usuario", "cod", p.get("codUsuario")) == null || !placa.matches("[A-Z]{3}-?[0-9][A-Z0-9][0-9]{2}")
                || busca("veiculo", "placa", placa) != null || tipo == null || carroceria == null) {
            return false;
        }
        Registro v = new Registro();
        v.put("cod", String.valueOf(proximo("veiculo")));
        v.put("usuario", p.get("codUsuario"));
        v.put("placa", placa);
        v.put("tipo", tipo);
        v.put("carroceria", carroceria);
        for (String campo : new String[]{"marca", "modelo", "cor", "antt", "perfilCarga"}) {
            v.put(campo, p.getOrDefault(campo, ""));
        }
        // The numbers keep their digits only, as the login reads them back as numbers.
        for (String campo : new String[]{"ano", "capacidade", "rastreador"}) {
            v.put(campo, p.getOrDefault(campo, "").replaceAll("\\D", ""));
        }
        lista("veiculo").add(v);
        return true;
    }

    private boolean editaVeiculo(Map<String, String> p) {
        Registro v = busca("veiculo", "placa", p.get("placa"));
        String tipo = codigo("tipoVeiculo", p.get("tipoVeiculo"));
        String carroceria = codigo("tipoCarroceria", p.get("carroceria"));
        if (v == null || !v.get("usuario").equals(p.get("codUsuario")) || tipo == null || carroceria == null) {
            return false;
        }
        v.put("tipo", tipo);
        v.put("carroceria", carroceria);
        return true;
    }

    private String veiculos(int codUsuario) {
        StringBuilder s = new StringBuilder();
        for (Registro v : lista("veiculo")) {
            if (v.num("usuario") == codUsuario) {
                s.append(s.length() > 0 ? "," : "").append(new Json().num("codVeiculo", v.num("cod")).str("placa", v.get("placa"))
                        .str("TipoVeiculo", descricao("tipoVeiculo", v.get("tipo")))
                        .str("TipoCarroceria", descricao("tipoCarroceria", v.get("carroceria"))));
            }
        }
        return "{\"Veiculos\":[" + s + "]}";
    }

    private String tabela(String nome, String tipo, String campoCodigo, String campoDescricao) {
        StringBuilder s = new StringBuilder();
        for (Registro r : lista(tipo)) {
            s.append(s.length() > 0 ? "," : "").append(new Json().num(campoCodigo, r.num("cod")).str(campoDescricao, r.get("desc")));
        }
        return "{\"" + nome + "\":[" + s + "]}";
    }

    /** Checks in: names the nearest city to the coordinates and stamps the date and time. */
    private boolean checkin(Map<String, String> p) {
        Registro v = busca("veiculo", "placa", p.get("placa"));
        if (v == null) {
            return false;
        }
        Date agora = new Date();
        return fazCheckin(v, p.get("latitude"), p.get("longitude"),
                new SimpleDateFormat("d/MM/yyyy").format(agora), new SimpleDateFormat("HH:mm").format(agora));
    }

    private boolean fazCheckin(Registro v, String latitude, String longitude, String data, String hora) {
        double lat, lon;
        try {
            lat = Double.parseDouble(latitude);
            lon = Double.parseDouble(longitude);
        } catch (RuntimeException e) {
            return false;
        }
        int maisProxima = 0;
        double menor = Double.MAX_VALUE;
        for (String[] c : cidades.values()) {
            double d = km(lat, lon, Double.parseDouble(c[3]), Double.parseDouble(c[4]));
            if (d < menor) {
                menor = d;
                maisProxima = Integer.parseInt(c[0]);
            }
        }
        v.put("latitude", latitude);
        v.put("longitude", longitude);
        v.put("codCidadeCheckin", String.valueOf(maisProxima));
        v.put("dataCheckin", data);
        v.put("horaCheckin", hora);
        v.put("codigoCheckin", String.valueOf(proximo("checkin")));
        return true;
    }

    private boolean checkout(String placa) {
        Registro v = busca("veiculo", "placa", placa);
        if (v == null) {
            return false;
        }
        for (String campo : new String[]{"latitude", "longitude", "codCidadeCheckin", "dataCheckin", "horaCheckin", "codigoCheckin"}) {
            v.remove(campo);
        }
        return true;
    }

    // ---------------------------------------------------------------- freights

    /** A page of the active freights. QtdPaginas is the index of the last page. */
    private String fretes(int pagina) {
        List<Registro> ativos = new ArrayList<>();
        for (Registro f : lista("frete")) {
            if (!"0".equals(f.get("ativo"))) {
                ativos.add(f);
            }
        }
        int paginas = Math.max(1, (ativos.size() + FRETES_POR_PAGINA - 1) / FRETES_POR_PAGINA);
        StringBuilder s = new StringBuilder();
        int items = 0;
        for (int i = pagina * FRETES_POR_PAGINA; i >= 0 && i < ativos.size() && i < (pagina + 1) * FRETES_POR_PAGINA; i++) {
            Registro f = ativos.get(i);
            String[] origem = cidades.get(f.num("origem"));
            Registro anunciante = busca("usuario", "cod", f.get("anunciante"));
            s.append(items++ > 0 ? "," : "").append(new Json().num("codFrete", f.num("cod"))
                    .num("codUsuarioCadastrado", f.num("anunciante")).str("DescEmpresa", anunciante.get("nome"))
                    .num("codCidadeOrigem", f.num("origem")).num("codCidadeDestino", f.num("destino"))
                    .str("DescCidadeOrigem", nomeUf(f.num("origem"))).str("DescCidadeDestino", nomeUf(f.num("destino")))
                    .str("latitudeOrigem", origem[3]).str("longitudeOrigem", origem[4])
                    .str("DescTipoVeiculo", f.get("tipoVeiculo")).str("DescTipoCarroceria", f.get("tipoCarroceria"))
                    .str("DescEspecie", f.get("especie")).str("peso", f.get("peso")).str("vlrFrete", f.get("valor"))
                    .str("descFrete", f.get("descricao")).str("ContatoFrete", f.get("contato")).str("Telefone", f.get("telefone"))
                    .str("DataFormatada", f.get("data")).str("dtaCadastro", f.get("data"))
                    .str("CaminhoImagem", "http://www.transvia.example/imagens/anunciante" + f.get("anunciante") + ".png")
                    .num("indAtivo", 1).num("qtdVisualizacao", f.num("visualizacoes")));
        }
        return new Json().num("Codigo", 0).num("Error", 0).num("Resultado", 1).num("Items", items)
                .num("TotalItems", ativos.size()).num("QtdPaginas", paginas - 1).bool("Cache", false)
                .raw("Anuncios", "[" + s + "]").toString();
    }

    private boolean visualizacao(Map<String, String> p) {
        Registro f = busca("frete", "cod", p.get("codFrete"));
        if (f == null) {
            return false;
        }
        f.put("visualizacoes", String.valueOf(f.num("visualizacoes") + 1));
        f.put("vistoPor", (f.containsKey("vistoPor") ? f.get("vistoPor") + "," : "") + p.get("codVeiculo"));
        return true;
    }

    /** Records the user under the freight's interested or discarded users, once, and not in both. */
    private boolean interesse(Map<String, String> p) {
        Registro f = busca("frete", "cod", p.get("codFrete"));
        if (f == null || busca("usuario", "cod", p.get("codUsuario")) == null) {
            return false;
        }
        boolean tem = "TEM_INTERESSE".equals(p.get("interesse"));
        String usuario = p.get("codUsuario");
        f.put("interessados", semUsuario(f.get("interessados"), usuario) + (tem ? "," + usuario : ""));
        f.put("descartados", semUsuario(f.get("descartados"), usuario) + (tem ? "" : "," + usuario));
        return true;
    }

    /** The list ",a,b" without that user. */
    private static String semUsuario(String lista, String usuario) {
        StringBuilder s = new StringBuilder();
        for (String u : (lista == null ? "" : lista).split(",")) {
            if (!u.isEmpty() && !u.equals(usuario)) {
                s.append(',').append(u);
            }
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- cities, CEP, distance, images

    private String cidadesDoEstado(int codEstado) {
        StringBuilder s = new StringBuilder();
        for (String[] c : cidades.values()) {
            if (Integer.parseInt(c[1]) == codEstado) {
                s.append(s.length() > 0 ? "," : "").append(new Json().num("codCidade", Integer.parseInt(c[0]))
                        .num("codEstado", codEstado).str("descCidade", c[2]).str("latitude", c[3]).str("longitude", c[4]));
            }
        }
        return "{\"Cidades\":[" + s + "]}";
    }

    private String cep(String cep) {
        Registro r = busca("cep", "cep", cep == null ? null : cep.replaceAll("\\D", ""));
        if (r == null) {
            return "{\"resultado\":0}";
        }
        return new Json().num("resultado", 1).str("uf", r.get("uf")).str("cidade", r.get("cidade")).str("bairro", r.get("bairro"))
                .str("tipo_logradouro", r.get("tipo")).str("logradouro", r.get("logradouro")).toString();
    }

    /** The distance service's answer: road km (a factor over the straight line) and the time at an average speed. */
    String distancia(String consulta) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String par : consulta == null ? new String[0] : consulta.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                q.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        // Only names in the "Nome / UF" form that match a row of the city file resolve here. The
        // public distance service geocodes free-form addresses and coordinates.
        String[] a = cidadePorNome(q.get("origins")), b = cidadePorNome(q.get("destinations"));
        String elemento;
        if (a == null || b == null) {
            elemento = "{\"status\":\"NOT_FOUND\"}";
        } else {
            // The public distance service answers with a routed road distance and travel time.
            // This stub takes the great-circle km times 1.2 and the time at 60 km/h. For example,
            // 100 km in a straight line gives "120 km" and 120 minutes, "2 horas 0 min".
            double km = km(Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(b[3]), Double.parseDouble(b[4])) * FATOR_ESTRADA;
            long minutos = Math.round(km / VELOCIDADE_MEDIA_KMH * 60);
            String tempo = (minutos >= 60 ? (minutos / 60) + (minutos / 60 == 1 ? " hora " : " horas ") : "") + (minutos % 60) + " min";
            elemento = new Json().str("status", "OK")
                    .raw("distance", new Json().str("text", Math.round(km) + " km").num("value", Math.round(km * 1000)).toString())
                    .raw("duration", new Json().str("text", tempo).num("value", minutos * 60).toString()).toString();
        }
        // The public service's answer also carries origin_addresses and destination_addresses.
        // This stub returns only the status and rows.
        return "{\"status\":\"OK\",\"rows\":[{\"elements\":[" + elemento + "]}]}";
    }

    /** A city named "Nome / UF" or "Nome/UF", or null. */
    String[] cidadePorNome(String texto) {
        if (texto == null || !texto.contains("/")) {
            return null;
        }
        String nome = texto.substring(0, texto.lastIndexOf('/')).trim();
        String uf = texto.substring(texto.lastIndexOf('/') + 1).trim();
        for (String[] c : cidades.values()) {
            if (c[2].equalsIgnoreCase(nome) && uf(Integer.parseInt(c[1])).equalsIgnoreCase(uf)) {
                return c;
            }
        }
        return null;
    }

    private String salvaImagem(Map<String, String> p) {
        String nome = "imagem" + (imagens.size() + 1) + ".png";
        imagens.put(nome, p.isEmpty() ? "" : p.values().iterator().next());
        return nome;
    }

    // ---------------------------------------------------------------- helpers

    private int proximo(String tipo) {
        int maior = 0;
        for (Registro r : lista(tipo)) {
            maior = Math.max(maior, r.num("cod"));
        }
        if (tipo.equals("checkin")) {
            for (Registro v : lista("veiculo")) {
                maior = Math.max(maior, v.num("codigoCheckin"));
            }
        }
        return maior + 1;
    }

    private String descricao(String tipo, String cod) {
        Registro r = busca(tipo, "cod", cod);
        return r != null ? r.get("desc") : "";
    }

    private String codigo(String tipo, String descricao) {
        Registro r = busca(tipo, "desc", descricao);
        return r != null ? r.get("cod") : null;
    }

    static String uf(int codEstado) {
        for (String[] e : UFS) {
            if (Integer.parseInt(e[0]) == codEstado) {
                return e[1];
            }
        }
        return "";
    }

    /** The freights' way of naming a city: "Nome/UF". */
    private String nomeUf(int codCidade) {
        String[] c = cidades.get(codCidade);
        return c[2] + "/" + uf(Integer.parseInt(c[1]));
    }

    /** The users' way of naming a city: "Nome / UF", or "" for none. */
    private String cidadeEstado(int codCidade) {
        String[] c = cidades.get(codCidade);
        return c == null ? "" : c[2] + " / " + uf(Integer.parseInt(c[1]));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int inteiro(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The password's MD5 as 32 hex digits, as the app's Util.md5 makes it. */
    public static String md5(String senha) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(senha.getBytes())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escapaXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A JSON object written field by field. */
    static class Json {
        private final StringBuilder s = new StringBuilder();

        Json raw(String nome, String valor) {
            s.append(s.length() > 0 ? "," : "").append('"').append(nome).append("\":").append(valor);
            return this;
        }

        Json str(String nome, String valor) {
            return raw(nome, valor == null ? "null" : "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }

        Json num(String nome, long valor) {
            return raw(nome, String.valueOf(valor));
        }

        Json bool(String nome, boolean valor) {
            return raw(nome, String.valueOf(valor));
        }

        @Override
        public String toString() {
            return "{" + s + "}";
        }
    }
}
