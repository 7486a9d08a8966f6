/*
 * The calls of a magazine's page and of reading an issue (jobs 6, 7, 20, 26): a magazine's issues and the
 * details of one issue, computed from the catalogue's issues, in the shape of the app's models
 * (IssueVersionNew / IssuesNew, CurrentIssue / Format). An issue's files lie under its path; price "0" is free.
 */
package com.talvarex.evrorex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;

final class ReaderRoutes {

    private ReaderRoutes() {
    }

    static void addAll(ApiServer server) {
        addBookmarks(server);
        addPages(server);
        // job 6: the magazine's issues, newest first
        server.route("getIssuesByMag", call -> {
            JsonArray issues = new JsonArray();
            server.where("issues", "magazine_id", call.param("mid")).asList().stream()
                    .sorted((a, b) -> ApiServer.text(b, "date").compareTo(ApiServer.text(a, "date")))
                    .forEach(issue -> issues.add(issue(issue)));
            JsonObject answer = new JsonObject();
            answer.add("edtDetails", issues);
            return answer;
        });
        // job 7: the details of the issue the user opens
        server.route("getIssueDetails", call -> {
            JsonObject issue = Routes.first(server.where("issues", "id", call.param("issid")));
            if (issue.size() == 0) return new JsonObject();
            JsonObject answer = issue(issue);
            JsonObject magazine = Routes.first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")));
            answer.addProperty("magazineId", ApiServer.text(magazine, "id"));
            answer.addProperty("magazineName", ApiServer.text(magazine, "name"));
            return answer;
        });
    }

    /** job 10: the user's page bookmarks, each stored as "id|magazine|issue|page|title" under the user's uuid (uid) */
    static void addBookmarks(ApiServer server) {
        server.route("add_bks", call -> {
            String id = call.param("iss_id") + "_" + call.param("pi");
            String kept = String.join("|", id, call.param("mid"), call.param("iss_id"), call.param("pi"), call.param("tit"));
            server.stored(call.param("uid"), "bookmarks").stream().filter(b -> b.startsWith(id + "|"))
                    .forEach(b -> server.store(call.param("uid"), "bookmarks", b, false));
            server.store(call.param("uid"), "bookmarks", kept, true);
            JsonObject answer = new JsonObject(), msg = new JsonObject();
            msg.addProperty("id", id);
            answer.addProperty("status", "Success");
            answer.add("msg", msg);
            return answer;
        });
        server.route("getbookmark", call -> {
            JsonArray list = new JsonArray();
            for (String kept : server.stored(call.param("uid"), "bookmarks")) {
                String[] f = kept.split("\\|", -1);
                JsonObject item = new JsonObject();
                item.addProperty("Id", f[0]);
                item.addProperty("uid", call.param("uid"));
                item.addProperty("mid", f[1]);
                item.addProperty("iss_id", f[2]);
                item.addProperty("pi", f[3]);
                item.addProperty("tit", f[4]);
                item.addProperty("it", "1");
                item.addProperty("bp", "1");
                list.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "Success");
            answer.add("msg", list);
            return answer;
        });
        server.route("deletebookmark", call -> {
            server.stored(call.param("uid"), "bookmarks").stream().filter(b -> b.startsWith(call.param("id") + "|"))
                    .forEach(b -> server.store(call.param("uid"), "bookmarks", b, false));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "Success");
            return answer;
        });
    }

    /**
     * job 26: an issue's page n as a one-page PDF (".../<magazine>/<issue>/.../<n>.pdf" under the format's path),
     * made from the issue's stored text: its name and page on the page, then the titles and bodies of its articles.
     */
    static void addPages(ApiServer server) {
        for (int n = 1; n <= 64; n++) {
            final int page = n;
            server.route(n + ".pdf", call -> {
                JsonObject issue = new JsonObject();
                for (String part : call.path.split("/")) {
                    JsonObject found = Routes.first(server.where("issues", "id", part));
                    if (found.size() > 0) issue = found;
                }
                if (issue.size() == 0 || page > Integer.parseInt(ApiServer.text(issue, "pages"))) {
                    return new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
                }
                java.util.List<String> lines = new java.util.ArrayList<>();
                lines.add(ApiServer.text(issue, "name") + " - page " + page);
                server.where("articles", "issue_id", ApiServer.text(issue, "id")).asList()
                        .forEach(a -> { lines.add(ApiServer.text(a, "title")); lines.add(ApiServer.text(a, "body")); });
                try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
                    org.apache.pdfbox.pdmodel.PDPage sheet = new org.apache.pdfbox.pdmodel.PDPage();
                    pdf.addPage(sheet);
                    try (org.apache.pdfbox.pdmodel.PDPageContentStream text = new org.apache.pdfbox.pdmodel.PDPageContentStream(pdf, sheet)) {
                        text.beginText();
                        text.setFont(new org.apache.pdfbox.pdmodel.font.PDType1Font(org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName.HELVETICA), 14);
                        text.newLineAtOffset(50, 740);
                        for (String line : lines) {
                            text.showText(line);
                            text.newLineAtOffset(0, -20);
                        }
                        text.endText();
                    }
                    okio.Buffer body = new okio.Buffer();
                    pdf.save(body.outputStream());
                    return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/pdf").setBody(body);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
        }
    }

    /** An issue as IssuesNew / CurrentIssue read it; a free issue (price "0") has no price identifier. */
    static JsonObject issue(JsonElement issue) {
        String id = ApiServer.text(issue, "id"), mid = ApiServer.text(issue, "magazine_id");
        boolean free = Double.parseDouble(ApiServer.text(issue, "price")) == 0;
        JsonObject item = new JsonObject(), format = new JsonObject();
        item.addProperty("editionId", id);
        item.addProperty("editionName", ApiServer.text(issue, "name"));
        item.addProperty("editionDescription", ApiServer.text(issue, "name"));
        item.addProperty("new_imgPath", mid + "/" + id);
        item.addProperty("editionImage", mid + "/" + id);
        item.addProperty("editionPublished", LocalDate.parse(ApiServer.text(issue, "date")).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
        item.addProperty("editionPrice", free ? "Free" : ApiServer.text(issue, "price"));
        item.addProperty("editionPriceIdentifier", free ? "" : "com.talvarex.issue." + id);
        item.addProperty("format_type", "pdf");
        item.addProperty("number_pages", Integer.parseInt(ApiServer.text(issue, "pages")));
        item.addProperty("isPreviewAvailable", "1");
        format.addProperty("path", "https://files.publisher.example/" + mid + "/");
        format.addProperty("issthree", "0");
        format.addProperty("number_pages", ApiServer.text(issue, "pages"));
        format.addProperty("numberPages", ApiServer.text(issue, "pages"));
        format.addProperty("format_type", "pdf");
        format.addProperty("formatType", "pdf");
        format.addProperty("is_sei", "0");
        format.addProperty("isSei", "0");
        format.addProperty("preview", "2");
        JsonArray formats = new JsonArray();
        formats.add(format);
        item.add("formats", formats);
        return item;
    }
}
