// Small working replacement of the review server that EnviarOpinion posts to, which cannot be had
// here. It runs by itself on this machine, not inside the app:
//     java stubs/ServidorOpiniones.java [port, 8090] [file, opiniones.txt]
// It takes the form (Token, Mensaje, Estrellas, NombreApp) at /opinionesapp/opinionsubida.php,
// prints each opinion, appends it to the file as one line and answers with what it stored.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ServidorOpiniones {

    private static final String[] CAMPOS = {"Token", "Mensaje", "Estrellas", "NombreApp"};

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path archivo = Paths.get(args.length > 1 ? args[1] : "opiniones.txt");
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/opinionesapp/opinionsubida.php", intercambio -> recibir(intercambio, archivo));
        servidor.start();
        System.out.println("Servidor de opiniones en http://127.0.0.1:" + puerto
                + "/opinionesapp/opinionsubida.php, guardando en " + archivo.toAbsolutePath());
    }

    private static synchronized void recibir(HttpExchange intercambio, Path archivo) throws IOException {
        Map<String, String> formulario = new HashMap<>();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            String[] claveValor = par.split("=", 2);
            if (claveValor.length == 2) {
                formulario.put(URLDecoder.decode(claveValor[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(claveValor[1], StandardCharsets.UTF_8));
            }
        }

        if (!"POST".equals(intercambio.getRequestMethod()) || !formulario.keySet().containsAll(Arrays.asList(CAMPOS))) {
            responder(intercambio, 400, "Se espera un POST con " + String.join(", ", CAMPOS));
            return;
        }
        StringBuilder opinion = new StringBuilder();
        for (String campo : CAMPOS) {
            opinion.append(opinion.length() == 0 ? "" : "\t").append(campo).append('=')
                    .append(formulario.get(campo).replaceAll("\\s", " "));
        }
        Files.write(archivo, (opinion + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("Opinión recibida: " + opinion);
        responder(intercambio, 200, "Guardada: " + opinion);
    }

    private static void responder(HttpExchange intercambio, int estado, String texto) throws IOException {
        byte[] bytes = texto.getBytes(StandardCharsets.UTF_8);
        intercambio.sendResponseHeaders(estado, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
