/*
 * Stand-in for the dispatch server that the app talks to (the real one can't be had here): the
 * JDK's HTTP server answering the app's calls under /dados/ from state it keeps while it runs, the
 * drivers read from taxistas.csv beside it. Not part of the app's build.
 *
 * By hand, on the port of the app's res/raw/config.properties:
 *   java stubs/server/dispatch/DispatchServer.java 8080 stubs/server/dispatch/taxistas.csv
 *
 * Query values are URL-decoded, and each space that the app wrote as "1space1" is a space again.
 * Replies are framed as the app reads them: a UTF-8 byte-order mark, the XML, a newline;
 * acompanhar_desloc_taxista.php alone answers the bare XML. A driver's app would call
 * aceitarCorridaApp.php (idTaxista, idCorrida) and informarPosicaoTaxista.php (idTaxista,
 * latitude, longitude).
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the drivers from the semicolon-separated file once, then serves each call through atender,
 * which is synchronized so that calls run one at a time over the shared maps and the one id
 * counter that clients and rides both draw from. atender sleeps for atraso, parses the query, asks
 * responder for XML and falls back to pagina for HTML; an empty body from pagina gives a 404 with
 * no content. A ride becomes ACEITA only through aceitarCorridaApp.php, and only an AGUARDANDO or
 * ACEITA ride can be cancelled, by the device that asked for it.
 */
public class DispatchServer {

	public static class Cliente {
		public String id, nome, email, fone;
	}

	public static class Taxista {
		public String id, nome, telefone, modelo;
		public double latitude, longitude;
	}

	public static class Corrida {
		public String id, deviceid, endereco, nome, fone, valor, destino, observacoes, horaAgendamento, idTaxista;
		public String status;
		public double latitude, longitude;
	}

	public static final String AGUARDANDO = "AGUARDANDO", ACEITA = "ACEITA", CANCELADA = "CANCELADA", AGENDADA = "AGENDADA";

	/** By deviceid. */
	public final Map<String, Cliente> clientes = new LinkedHashMap<>();
	public final Map<String, Taxista> taxistas = new LinkedHashMap<>();
	public final Map<String, Corrida> corridas = new LinkedHashMap<>();
	private int proximoId = 1;
	/** How long each reply waits, in ms, as over a slow network. */
	public volatile long atraso;
	private final HttpServer http;

	public DispatchServer(int porta, Path arquivoTaxistas) throws IOException {
		for (String linha : Files.readAllLines(arquivoTaxistas, StandardCharsets.UTF_8)) {
			if (linha.isBlank() || linha.startsWith("#")) {
				continue;
			}
			String[] campos = linha.split(";");
			Taxista t = new Taxista();
			t.id = campos[0];
			t.nome = campos[1];
			t.telefone = campos[2];
			t.modelo = campos[3];
			t.latitude = Double.parseDouble(campos[4]);
			t.longitude = Double.parseDouble(campos[5]);
			taxistas.put(t.id, t);
		}
		// Binds to the loopback address only, so only programs on the same machine reach it.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		http.createContext("/dados/", this::atender);
		http.start();
	}

	public int porta() {
		return http.getAddress().getPort();
	}

	public void parar() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path arquivo = Paths.get(args.length > 1 ? args[1] : "stubs/server/dispatch/taxistas.csv");
		new DispatchServer(porta, arquivo);
		System.out.println("Servidor de despacho em http://localhost:" + porta);
	}

	private synchronized void atender(HttpExchange troca) throws IOException {
		try {
			Thread.sleep(atraso);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		Map<String, String> p = new HashMap<>();
		String consulta = troca.getRequestURI().getRawQuery();
		for (String par : (consulta == null ? "" : consulta).split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				p.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8).replace("1space1", " "));
			}
		}
		String caminho = troca.getRequestURI().getPath().substring("/dados/".length());
		String tipo = "text/xml; charset=UTF-8";
		byte[] corpo;
		String xml = responder(caminho, p);
		if (xml == null) {
			corpo = pagina(caminho, p).getBytes(StandardCharsets.UTF_8);
			tipo = "text/html; charset=UTF-8";
		} else if (caminho.equals("acompanhar_desloc_taxista.php")) {
			corpo = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		} else {
			corpo = ("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml + "\n").getBytes(StandardCharsets.UTF_8);
		}
		int codigo = corpo.length == 0 ? 404 : 200;
		troca.getResponseHeaders().set("Content-Type", tipo);
		troca.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}

	/** The XML reply of a call, null for the pages. */
	private String responder(String caminho, Map<String, String> p) {
		Corrida c = corridas.get(p.getOrDefault("idCorrida", ""));
		Taxista t = taxistas.get(p.getOrDefault("idTaxista", ""));
		switch (caminho) {
		case "insereAlteraDadosCliente.php": {
			Cliente cliente = clientes.get(p.get("deviceid"));
			String retorno = cliente == null ? "I" : "A";
			if (cliente == null) {
				cliente = new Cliente();
				cliente.id = String.valueOf(proximoId++);
				clientes.put(p.get("deviceid"), cliente);
			}
			cliente.nome = p.get("nome");
			cliente.email = p.get("email");
			cliente.fone = p.get("fone");
			return "<cliente><id>" + cliente.id + "</id><msgRetorno>" + retorno + "</msgRetorno></cliente>";
		}
		case "solicitarCorridasApp.php": {
			Corrida nova = novaCorrida(p, AGUARDANDO);
			nova.valor = p.get("valor");
			nova.destino = p.get("destino");
			nova.observacoes = p.get("observacoes");
			return "<corrida><id>" + nova.id + "</id><tmpMedioAtend>" + tempoMedio(nova) + "</tmpMedioAtend></corrida>";
		}
		case "solicitarCorridasAgendApp.php": {
			Corrida nova = novaCorrida(p, AGENDADA);
			nova.horaAgendamento = String.format("%02d/%02d/%s %02d:%02d", Integer.parseInt(p.get("diaAg")),
					Integer.parseInt(p.get("mesAg")), p.get("anoAg"), Integer.parseInt(p.get("horaAg")),
					Integer.parseInt(p.get("minAg")));
			return "<corrida><id>" + nova.id + "</id></corrida>";
		}
		case "recuperarAgendamentos.php": {
			StringBuilder lista = new StringBuilder("<corridas>");
			for (Corrida agendada : corridas.values()) {
				if (agendada.status.equals(AGENDADA) && agendada.deviceid.equals(p.get("deviceid"))) {
					lista.append("<corrida><id>").append(agendada.id).append("</id><endereco>").append(agendada.endereco)
							.append("</endereco><horaAgendamento>").append(agendada.horaAgendamento)
							.append("</horaAgendamento></corrida>");
				}
			}
			return lista.append("</corridas>").toString();
		}
		case "aguardarCorridaSerAceitaApp.php": {
			Taxista taxista = c == null ? null : taxistas.get(c.idTaxista);
			if (taxista == null || !c.status.equals(ACEITA)) {
				return "<corrida><taxista>0</taxista></corrida>";
			}
			return "<corrida><taxista>" + taxista.id + "</taxista><nome>" + taxista.nome + "</nome><telefone>"
					+ taxista.telefone + "</telefone><modelo>" + taxista.modelo + "</modelo><distancia>"
					+ km(taxista, p) + "</distancia></corrida>";
		}
		case "acompanhar_desloc_taxista.php":
			return "<status><distancia>" + (t == null ? "" : km(t, p)) + "</distancia></status>";
		case "cancelarCorridaPeloClienteApp.php": {
			boolean aberta = c != null && c.deviceid.equals(p.get("deviceid"))
					&& (c.status.equals(AGUARDANDO) || c.status.equals(ACEITA));
			if (aberta) {
				c.status = CANCELADA;
			}
			return "<corrida><status>" + (aberta ? "OK" : "ERRO") + "</status></corrida>";
		}
		case "informarValorMinCorrida.php":
			if (c != null) {
				c.valor = p.get("valor");
			}
			return "<taxista><status>" + (c != null ? "OK" : "ERRO") + "</status></taxista>";
		case "aceitarCorridaApp.php": {
			boolean aceita = t != null && c != null && c.status.equals(AGUARDANDO);
			if (aceita) {
				c.status = ACEITA;
				c.idTaxista = t.id;
			}
			return "<corrida><status>" + (aceita ? "OK" : "ERRO") + "</status></corrida>";
		}
		case "informarPosicaoTaxista.php":
			if (t != null) {
				t.latitude = Double.parseDouble(p.get("latitude"));
				t.longitude = Double.parseDouble(p.get("longitude"));
			}
			return "<taxista><status>" + (t != null ? "OK" : "ERRO") + "</status></taxista>";
		default:
			return null;
		}
	}

	/** The pages that the ride screen shows; "" for an unknown call. */
	private String pagina(String caminho, Map<String, String> p) {
		Taxista t = taxistas.get(p.getOrDefault("idTaxista", ""));
		String texto;
		switch (caminho) {
		case "pedir_taxi_app.php":
			texto = "Local do pedido: " + p.get("latitude") + ", " + p.get("longitude");
			break;
		case "localizacao_taxista.php":
			texto = t == null ? "Motorista desconhecido" : "Motorista " + t.nome + " em " + t.latitude + ", " + t.longitude;
			break;
		case "ver_rota_taxista_cliente.php":
			texto = t == null ? "Motorista desconhecido" : "Rota de " + t.latitude + ", " + t.longitude + " até "
					+ p.get("latCorrida") + ", " + p.get("longCorrida");
			break;
		default:
			return "";
		}
		return "<html><body><p>" + texto + "</p></body></html>";
	}

	private Corrida novaCorrida(Map<String, String> p, String status) {
		Corrida c = new Corrida();
		c.id = String.valueOf(proximoId++);
		c.status = status;
		c.deviceid = p.get("deviceid");
		c.endereco = p.get("endereco");
		c.nome = p.get("nome");
		c.fone = p.get("fone");
		c.latitude = Double.parseDouble(p.get("latitude"));
		c.longitude = Double.parseDouble(p.get("longitude"));
		corridas.put(c.id, c);
		return c;
	}

	/** Minutes for the nearest driver with no accepted ride to come at 30 km/h. */
	private String tempoMedio(Corrida corrida) {
		double menor = Double.MAX_VALUE;
		for (Taxista t : taxistas.values()) {
			boolean ocupado = false;
			for (Corrida c : corridas.values()) {
				ocupado |= c.status.equals(ACEITA) && t.id.equals(c.idTaxista);
			}
			if (!ocupado) {
				menor = Math.min(menor, distancia(t.latitude, t.longitude, corrida.latitude, corrida.longitude));
			}
		}
		return menor == Double.MAX_VALUE ? "sem motoristas livres" : Math.max(1, Math.round(menor / 30 * 60)) + " min";
	}

	private static String km(Taxista t, Map<String, String> p) {
		return String.format(Locale.US, "%.2f", distancia(t.latitude, t.longitude,
				Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude"))));
	}

	/** Great-circle distance in km. */
	private static double distancia(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
