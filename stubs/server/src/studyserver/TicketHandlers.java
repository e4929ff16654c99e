package studyserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import studyserver.StudyServer.ApiException;
import studyserver.StudyServer.Handler;

import static studyserver.AccountHandlers.message;
import static studyserver.StudyState.nonEmpty;
import static studyserver.StudyState.payload;
import static studyserver.StudyState.str;

/**
 * Part of the replacement of the app's backend (see StudyServer).
 *
 * Support tickets: their categories, raising one with an optional image, and the user's list.
 * A new ticket is in the queue (status "100").
 */
class TicketHandlers {

    static void register(Map<String, Handler> handlers, StudyState state) {
        handlers.put("getTicketCategory", r -> payload("ticketCategory", nonEmpty(state.list("ticketCategories"), "No ticket category found.")));
        handlers.put("addTicket", r -> {
            state.user(r.get("userId"));
            if (r.get("problem").trim().isEmpty()) {
                throw new ApiException("Please describe your problem.");
            }
            state.require("ticketCategories", "id", r.get("categoryId"), "Please choose your problem.");
            JsonObject ticket = new JsonObject();
            String ticketNumber = state.newId();
            ticket.addProperty("userId", r.get("userId"));
            ticket.addProperty("ticketNumber", ticketNumber);
            ticket.addProperty("categoryName", r.get("categoryName"));
            ticket.addProperty("problem", r.get("problem"));
            ticket.addProperty("ticketImage", "");
            if (r.has("imageBase64")) {
                String image = "ticket-" + ticketNumber + ".png";
                try {
                    Files.write(state.uploads.resolve(image), Base64.getMimeDecoder().decode(r.get("imageBase64")));
                } catch (IOException | IllegalArgumentException e) {
                    throw new ApiException("The image could not be saved.");
                }
                ticket.addProperty("ticketImage", image);
            }
            ticket.addProperty("solution", "");
            ticket.addProperty("status", "100");
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            ticket.addProperty("createdAt", now);
            ticket.addProperty("updatedAt", now);
            state.tickets.add(ticket);
            return message("Ticket " + ticketNumber + " raised.");
        });
        handlers.put("getMyTickets", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ticket : state.tickets) {
                if (str(ticket, "userId").equals(r.get("userId"))) {
                    rows.add(0, ticket);
                }
            }
            return payload("tickets", nonEmpty(rows, "You have not raised any ticket yet."));
        });
    }
}
