/*
 * Plain mutable holder for one chat's title, id, token, avatar and URL.
 */
package livechat;

public final class LiveChatInfo {
    public String chatTitle = null;
    public String chatId = null;
    public String chatToken = null;
    public String chatAvatar = null;
    public String chatUrl = null;
}
