/*
 * Part of the API stand-in (see ApiServer): the calls of a magazine's page and of reading an issue
 * (jobs 6, 7, 20, 26, 35): a magazine's issues and the details of one issue, computed from the catalogue's issues,
 * in the shape of the app's models (IssueVersionNew / IssuesNew, CurrentIssue / Format), the issue's files, and
 * the search of its pages' text.
 * An issue's files lie under its path; price "0" is free.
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
        addFiles(server);
        addIssueSearch(server);
        addIssueDateSearch(server);
        addReaderItems(server);
        // job 6: the magazine's issues, newest first: its special issues when isSpecialIssue is "1", else the others
        server.route("getIssuesByMag", call -> {
            JsonArray issues = new JsonArray();
            server.where("issues", "magazine_id", call.param("mid")).asList().stream()
                    .filter(issue -> ApiServer.text(issue, "special").equals("1") == call.param("isSpecialIssue").equals("1"))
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

    /**
     * job 37: the magazine's issues (mid) dated from st_d to en_d (yyyy-MM-dd, both days included), newest first,
     * a page (from 0) of ten at a time; a page past the last has none.
     */
    static void addIssueDateSearch(ApiServer server) {
        server.route("issues-search", call -> {
            java.util.List<JsonElement> found = new java.util.ArrayList<>();
            server.where("issues", "magazine_id", call.param("mid")).forEach(issue -> {
                String date = ApiServer.text(issue, "date");
                if (date.compareTo(call.param("st_d")) >= 0 && date.compareTo(call.param("en_d")) <= 0) found.add(issue);
            });
            found.sort((a, b) -> ApiServer.text(b, "date").compareTo(ApiServer.text(a, "date")));
            int page = Integer.parseInt(call.param("page")), size = 10;
            JsonArray issues = new JsonArray();
            found.stream().skip((long) page * size).limit(size).forEach(issue -> issues.add(issue(issue)));
            JsonObject answer = new JsonObject();
            answer.add("edt_details", issues);
            answer.addProperty("hitsPerPage", size);
            answer.addProperty("nbHits", found.size());
            answer.addProperty("nbPages", (found.size() + size - 1) / size);
            answer.addProperty("page", page);
            return answer;
        });
    }

    /**
     * job 10: the user's page bookmarks, each stored as "id|magazine|issue|page|format|time|title" under the user's uuid (uid):
     * the issue's format type (ft, "1" a PDF, which the bookmarks list opens in the reader) and the time it was added (bd, in seconds)
     */
    static void addBookmarks(ApiServer server) {
        server.route("add_bks", call -> {
            String id = call.param("iss_id") + "_" + call.param("pi");
            String kept = String.join("|", id, call.param("mid"), call.param("iss_id"), call.param("pi"), call.param("ft"),
                    String.valueOf(System.currentTimeMillis() / 1000), call.param("tit"));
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
                String[] f = kept.split("\\|", 7);
                JsonObject item = new JsonObject();
                item.addProperty("Id", f[0]);
                item.addProperty("uid", call.param("uid"));
                item.addProperty("mid", f[1]);
                item.addProperty("iss_id", f[2]);
                item.addProperty("pi", f[3]);
                item.addProperty("ft", f[4]);
                item.addProperty("bd", f[5]);
                item.addProperty("tit", f[6]);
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
     * made from the issue's stored text: its name and page on the page, then the titles and bodies of the articles on that page.
     */
    static void addPages(ApiServer server) {
        for (int n = 1; n <= 64; n++) {
            final int page = n;
            server.route(n + ".pdf", call -> {
                JsonObject issue = issueOf(server, call.path);
                if (issue.size() == 0 || page > Integer.parseInt(ApiServer.text(issue, "pages"))) {
                    return new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
                }
                return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/pdf")
                        .setBody(new okio.Buffer().write(pagePdf(server, issue, page)));
            });
        }
    }

    /**
     * The files hosts' images, by host: ".../<magazine>/<issue>/view/<n>.jpg" and ".../thumb/<n>.jpg" are
     * the issue's cover at the density scale n that the app asks (CdnUrls), that is its page 1 (the PDF of pagePdf)
     * rendered with PDFBox, a thumbnail at a quarter of the size, or within the size that a path starting "/<w>x<h>"
     * asks (Discover's cards, on cdn.example); ".../page/<n>.jpg", the page images that this
     * server's own answers name (stories, clips), is page n at a thumbnail's size; any other image (magazine
     * covers, shop/..., library/..., static/mag/<id>, the CDN's issue images) is a small placeholder: one solid disc
     * on a pale ground, its colour computed from the path. Also job 26's purchase check before a download (isPurchased).
     */
    static void addFiles(ApiServer server) {
        java.util.regex.Pattern pagePath = java.util.regex.Pattern.compile("(?:/(\\d+)x(\\d+))?/(\\w+)/(\\w+)/(view|thumb|page)/(\\d+)\\.jpg");
        for (String host : new String[]{"files.publisher.example", "rse.publisher.example", "cdn.publisher.example", "cdn.reader.example", "cdn.example"}) {
            server.route(host, call -> {
                java.util.regex.Matcher page = pagePath.matcher(call.path);
                boolean matched = page.matches();
                JsonObject issue = matched ? issueOf(server, page.group(4)) : new JsonObject();
                java.awt.image.BufferedImage image;
                int number = matched ? Integer.parseInt(page.group(6)) : 0;
                boolean cover = matched && !"page".equals(page.group(5));
                if (issue.size() > 0 && ApiServer.text(issue, "magazine_id").equals(page.group(3))
                        && number >= 1 && (cover || number <= Integer.parseInt(ApiServer.text(issue, "pages")))) {
                    try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(pagePdf(server, issue, cover ? 1 : number))) {
                        org.apache.pdfbox.pdmodel.common.PDRectangle box = pdf.getPage(0).getMediaBox();
                        image = new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(0, page.group(1) != null
                                ? Math.min(Integer.parseInt(page.group(1)) / box.getWidth(), Integer.parseInt(page.group(2)) / box.getHeight())
                                : "view".equals(page.group(5)) ? number / 2f : cover ? number / 8f : 0.25f);
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                } else {
                    image = new java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Color colour = java.awt.Color.getHSBColor((call.path.hashCode() & 0xff) / 256f, 0.6f, 0.8f);
                    java.awt.Graphics2D draw = image.createGraphics();
                    draw.setColor(new java.awt.Color(0xF2F2F2));
                    draw.fillRect(0, 0, 60, 80);
                    draw.setColor(colour);
                    draw.fillOval(8, 18, 44, 44);
                    draw.dispose();
                }
                okio.Buffer body = new okio.Buffer();
                try {
                    javax.imageio.ImageIO.write(image, "jpg", body.outputStream());
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                return new okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "image/jpeg").setBody(body);
            });
        }
        // an issue downloads in full when it is free, bought by the user of the call's token ("tk" + id, stored
        // under "uu" + id) or the user reads a Gold magazine with gold or in gold lite (GoldRoutes.reads); else result "-2",
        // which the reader's PurchaseCheckTask reads as not bought (its buy dialog) and the issue page and download as not "1"
        server.route("isPurchased", call -> {
            JsonObject issue = Routes.first(server.where("issues", "id", call.param("issue_id")));
            String user = "uu" + call.param("Authorization").replaceFirst("^tk", "");
            boolean granted = issue.size() > 0 && (Double.parseDouble(ApiServer.text(issue, "price")) == 0
                    || server.stored(user, "issues").contains(ApiServer.text(issue, "id")) || GoldRoutes.reads(server, user, ApiServer.text(issue, "magazine_id"))
                    && Routes.gold(Routes.first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")))));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "1");
            answer.addProperty("result", granted ? "1" : "-2");
            answer.addProperty("msg", granted ? "" : "Buy this issue or read it with Gold to download it");
            return answer;
        });
    }

    /** The catalogue issue whose id is a segment of the path (an empty object when none is). */
    static JsonObject issueOf(ApiServer server, String path) {
        JsonObject issue = new JsonObject();
        for (String part : path.split("/")) {
            JsonObject found = Routes.first(server.where("issues", "id", part));
            if (found.size() > 0) issue = found;
        }
        return issue;
    }

    /** Page n of the issue as a one-page PDF: the lines of pageLines. */
    static byte[] pagePdf(ApiServer server, JsonObject issue, int page) {
        java.util.List<String> lines = pageLines(server, issue, page);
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
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            pdf.save(bytes);
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The text of an issue's page n: its name and page, then the title and body of each article on that page. */
    static java.util.List<String> pageLines(ApiServer server, JsonObject issue, int page) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        lines.add(ApiServer.text(issue, "name") + " - page " + page);
        server.where("articles", "issue_id", ApiServer.text(issue, "id")).asList().stream()
                .filter(a -> String.valueOf(page).equals(ApiServer.text(a, "page")))
                .forEach(a -> { lines.add(ApiServer.text(a, "title")); lines.add(ApiServer.text(a, "body")); });
        return lines;
    }

    /**
     * job 35: search inside an issue (magsearch search_list, DiscoverResponse): the pages of the issue "iss" whose
     * text (pageLines, the text of its N.pdf) holds every word of "q", as one hit; no hit when no page holds them.
     */
    static void addIssueSearch(ApiServer server) {
        server.route("search_list", call -> pageHits(server, server.where("issues", "id", call.param("iss")), call.param("q")));
    }

    /** A DiscoverResponse: one hit for each of the issues that has pages holding every word of q, with those pages (fIn: their number). */
    static JsonObject pageHits(ApiServer server, JsonArray issues, String q) {
        String[] words = q.toLowerCase().trim().split("\\s+");
        JsonArray hits = new JsonArray();
        for (JsonElement item : issues) {
            JsonObject issue = item.getAsJsonObject();
            JsonArray pages = new JsonArray();
            for (int n = 1; n <= Integer.parseInt(ApiServer.text(issue, "pages")); n++) {
                String text = String.join(" ", pageLines(server, issue, n));
                if (java.util.Arrays.stream(words).allMatch(text.toLowerCase()::contains)) {
                    JsonObject page = new JsonObject();
                    page.addProperty("page", n);
                    page.addProperty("highLight", text);
                    pages.add(page);
                }
            }
            if (pages.size() > 0) {
                JsonObject magazine = Routes.first(server.where("magazines", "id", ApiServer.text(issue, "magazine_id")));
                JsonObject hit = new JsonObject(), found = new JsonObject(), details = new JsonObject();
                found.addProperty("magId", ApiServer.text(magazine, "id"));
                found.addProperty("iss_id", ApiServer.text(issue, "id"));
                found.addProperty("iss_name", ApiServer.text(issue, "name"));
                found.addProperty("iss_date", LocalDate.parse(ApiServer.text(issue, "date")).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
                found.addProperty("img", "/" + ApiServer.text(magazine, "id") + "/" + ApiServer.text(issue, "id") + "/thumb/2.jpg");
                details.addProperty("magId", ApiServer.text(magazine, "id"));
                details.addProperty("magName", ApiServer.text(magazine, "name"));
                details.addProperty("isGold", Routes.gold(magazine));
                hit.addProperty("fIn", pages.size());
                hit.add("issue", found);
                hit.add("magDetails", details);
                hit.add("pages", pages);
                hits.add(hit);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("hits", hits);
        answer.addProperty("total", hits.size());
        answer.addProperty("page", 0);
        answer.addProperty("nbPages", 1);
        return answer;
    }

    /**
     * job 7: what the reader shows over an issue's pages: its articles' topics by page (article-page-topic,
     * GetEzReadArticlesTopicResponse: one topic a category, with the pages of its articles) and the shop products of
     * its magazine on the page the catalogue gives them (fetch_items, RichMediaShopModel: a box across the page's foot).
     */
    static void addReaderItems(ApiServer server) {
        server.route("article-page-topic", call -> {
            java.util.Map<String, JsonObject> topics = new java.util.LinkedHashMap<>();
            for (JsonElement article : call.param("issueid").isEmpty() ? new JsonArray() : server.where("articles", "issue_id", call.param("issueid"))) {
                String name = ApiServer.text(Routes.first(server.where("categories", "category_id", ApiServer.text(article, "category_id"))), "name");
                JsonObject topic = topics.computeIfAbsent(name, k -> new JsonObject());
                if (topic.size() == 0) {
                    topic.addProperty("topic", name);
                    topic.addProperty("page_start", Integer.parseInt(ApiServer.text(article, "page")));
                    topic.add("pageno", new JsonArray());
                    topic.add("Article", new JsonArray());
                }
                topic.getAsJsonArray("pageno").add(Integer.parseInt(ApiServer.text(article, "page")));
                JsonObject item = Routes.articleItem(server, article.getAsJsonObject());
                // the page of the story's title, which EZ read's contents show ("Pg: 2")
                item.addProperty("titlePage", ApiServer.text(article, "page"));
                topic.getAsJsonArray("Article").add(item);
            }
            JsonArray list = new JsonArray();
            topics.values().forEach(list::add);
            JsonObject answer = new JsonObject();
            answer.add("topic", list);
            return answer;
        });
        server.route("fetch_items", call -> {
            JsonObject issue = Routes.first(server.where("issues", "id", call.param("issue_id")));
            JsonArray data = new JsonArray();
            for (JsonElement product : issue.size() == 0 ? new JsonArray() : server.where("products", "magazine_id", ApiServer.text(issue, "magazine_id"))) {
                // a page of the stand-in's PDFs is 612 x 792 points; the product's box spans its lower fifth
                JsonObject page = new JsonObject(), item = new JsonObject(), shown = new JsonObject();
                JsonArray box = new JsonArray(), products = new JsonArray();
                java.util.List.of(36, 620, 540, 140).forEach(box::add);
                shown.addProperty("title", ApiServer.text(product, "title"));
                shown.addProperty("content", ApiServer.text(product, "title"));
                shown.addProperty("imageUrl", "https://files.publisher.example/shop/" + ApiServer.text(product, "id"));
                shown.addProperty("buyUrl", ApiServer.text(product, "link"));
                products.add(shown);
                item.add("box", box);
                item.addProperty("tagColor", "#FFFFFF");
                item.add("products", products);
                JsonArray items = new JsonArray();
                items.add(item);
                page.addProperty("id", ApiServer.text(product, "id"));
                page.addProperty("objectId", ApiServer.text(product, "page"));
                page.addProperty("creativeId", ApiServer.text(product, "id"));
                page.addProperty("width", 612);
                page.addProperty("height", 792);
                page.add("detectedItems", items);
                data.add(page);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });
    }

    /**
     * An issue as IssuesNew / CurrentIssue read it; a free issue (price "0") has no price identifier. Format type "1" is a
     * PDF issue (IssueActivityNew, the On my device list); the files' path is http, which the issue screen's download
     * turns into https.
     */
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
        item.addProperty("format_type", "1");
        item.addProperty("number_pages", Integer.parseInt(ApiServer.text(issue, "pages")));
        item.addProperty("isPreviewAvailable", "1");
        format.addProperty("path", "http://files.publisher.example/" + mid + "/");
        format.addProperty("issthree", "0");
        format.addProperty("number_pages", ApiServer.text(issue, "pages"));
        format.addProperty("numberPages", ApiServer.text(issue, "pages"));
        format.addProperty("format_type", "1");
        format.addProperty("formatType", "1");
        format.addProperty("is_sei", "0");
        format.addProperty("isSei", "0");
        // the preview's pages, as the reader reads them (setPreview: page ids split at commas): the first two
        format.addProperty("preview", Integer.parseInt(ApiServer.text(issue, "pages")) > 1 ? "1,2" : "1");
        JsonArray formats = new JsonArray();
        formats.add(format);
        item.add("formats", formats);
        return item;
    }
}
