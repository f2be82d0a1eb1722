package stubs.server;

import java.util.Map;

import stubs.server.Store.U;

/**
 * Plain HTML for the web pages the app opens in its WebView: the agreement pages and one page
 * for the hash-routed shop/account pages (#/shop, #/shop/productDetail/{id}, #/shop/cart, ...),
 * whose buttons call the app's JS bridge (window.JSInterface).
 */
final class Web {
    private Web() {}

    static String esc(Object o) {
        return U.s(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>body{font-family:sans-serif;margin:12px}section{display:none}"
                + ".item{border-bottom:1px solid #ddd;padding:8px 0}img{max-width:100%}</style></head><body>"
                + body + "</body></html>";
    }

    /** The shop/account web app: every route is a section, the script shows the one in the hash. */
    static String app(Store db) {
        StringBuilder list = new StringBuilder();
        StringBuilder details = new StringBuilder();
        for (Map<String, Object> p : db.all("products")) {
            String id = U.s(p.get("product_id"));
            String price = String.format("%.2f", U.lng(p.get("discount_price")) / 100.0);
            list.append("<div class=\"item\"><a href=\"#/shop/productDetail/").append(esc(id)).append("\">")
                    .append(esc(p.get("product_name"))).append("</a> ¥").append(price).append("</div>");
            details.append("<section id=\"p-").append(esc(id)).append("\" data-title=\"").append(esc(p.get("product_name")))
                    .append("\"><img src=\"/").append(esc(p.get("product_cover"))).append("\" onclick=\"call('setImg',this.src)\">")
                    .append("<h3>").append(esc(p.get("product_name"))).append("</h3><p>¥").append(price).append("</p>")
                    .append("<p><a href=\"javascript:buy('").append(esc(id)).append("','wechat_app')\">微信支付</a> | ")
                    .append("<a href=\"javascript:buy('").append(esc(id)).append("','alipay_app')\">支付宝支付</a> | ")
                    .append("<a href=\"javascript:share('").append(esc(p.get("product_name"))).append("')\">分享</a></p></section>");
        }
        for (Map<String, Object> b : db.all("banners")) {
            details.append("<section id=\"b-").append(esc(b.get("banner_id"))).append("\" data-title=\"")
                    .append(esc(b.get("title"))).append("\">").append(U.s(b.get("content"))).append("</section>");
        }
        String tel = esc(U.s(U.map(db.get("config", "contact")).get("tel")));
        String body = "<section id=\"shop\" data-title=\"商城\"><h3>商城</h3>" + list
                + "<p><a href=\"#/shop/cart\">购物车</a> | <a href=\"#/shop/order\">我的订单</a></p></section>"
                + details
                + "<section id=\"cart\" data-title=\"购物车\"><p>购物车是空的</p><a href=\"#/shop\">去逛逛</a></section>"
                + "<section id=\"order\" data-title=\"我的订单\"><p>暂无订单</p></section>"
                + "<section id=\"address\" data-title=\"收货地址\"><p>暂无收货地址</p></section>"
                + "<section id=\"report\" data-title=\"举报\"><p>举报请联系客服</p>"
                + "<a href=\"javascript:call('callPhone','" + tel + "')\">联系客服</a></section>"
                + "<section id=\"partner\" data-title=\"合伙人\"><p>邀请好友成为推广合伙人</p>"
                + "<a href=\"javascript:call('openShare',location.href)\">邀请好友</a></section>"
                + "<section id=\"wallet\" data-title=\"钱包\"><p>请在APP内查看钱包</p></section>"
                + "<section id=\"other\" data-title=\"详情\"><p>请在APP内查看</p></section>"
                + "<section id=\"login\" data-title=\"登录\"><p>请先登录</p>"
                + "<a href=\"javascript:call('toAppLogin')\">登录</a></section>"
                + "<script>\n"
                + "function call(f){var J=window.JSInterface;if(J&&J[f]){J[f].apply(J,[].slice.call(arguments,1));}}\n"
                + "function args(){var h=location.hash,i=h.indexOf('?'),o={};if(i>=0){h.substring(i+1).split('&')"
                + ".forEach(function(kv){var p=kv.split('=');o[decodeURIComponent(p[0])]=decodeURIComponent(p[1]||'');});}return o;}\n"
                + "function buy(id,type){if(!args().AppToken){route('login');return;}call('getOrderId','P'+id,type);}\n"
                + "function share(t){call('setShare',JSON.stringify({title:t,content:t,url:location.href}));}\n"
                + "var MAP={'shop':'shop','shop/cart':'cart','shop/order':'order','mine/address':'address','report':'report',"
                + "'partner':'partner','partner/inviteConfirm':'partner','mine/wallet':'wallet'};\n"
                + "function route(force){var h=location.hash.replace(/^#\\/?/,'').split('?')[0],m=h.match(/^shop\\/(product|banner)Detail\\/([^/]+)/);"
                + "var id=force||(m?(m[1]=='product'?'p-':'b-')+m[2]:(MAP[h]||(h?'other':'shop')));"
                + "if(!document.getElementById(id))id='other';"
                + "var s=document.getElementsByTagName('section');for(var i=0;i<s.length;i++)s[i].style.display=s[i].id==id?'block':'none';"
                + "call('setAPPTitle',document.getElementById(id).getAttribute('data-title'));}\n"
                + "window.onhashchange=function(){route();};route();\n</script>";
        return doc("商城", body);
    }
}
