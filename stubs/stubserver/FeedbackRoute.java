/*
 * Stand-in for the feedback server (/feedback/submit, registered in StubServer.start()), which the
 * feedback form (stubs/server-data/feedback/index.html, the page FeedbackAPI opens) posts to. It
 * reads the form (content, contact), refuses one without content (400) and thanks for any other,
 * quoting it; the request itself is recorded by StubServer like every other.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class FeedbackRoute implements StubServer.Route {

    @Override
    public StubServer.Reply handle(StubServer.Hit hit) {
        Map<String, String> form = OrderVerifyRoute.fields(hit.body, true);
        String content = form.getOrDefault("content", "").trim();
        String page = content.isEmpty() ? "请填写反馈内容" : "感谢您的反馈：" + content.replace("&", "&amp;").replace("<", "&lt;");
        return new StubServer.Reply(content.isEmpty() ? 400 : 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
