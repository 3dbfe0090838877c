/*
 * One process-wide set of English UI texts. getStrings returns the same mutable Strings object
 * every time, so any public field reassigned at runtime is seen by every later reader. Tests look
 * for these fields rather than literal text, so their screen checks follow whatever the fields
 * hold.
 */
package im.getsocial.sdk.strings;

public class Localisation {
    private static final Strings strings = new Strings();

    public static Strings getStrings() {
        return strings;
    }

    public static class Strings {
        /**
         * ChatRowTest expects a timestamp one day old to be labelled with this word.
         */
        public String ChatViewTimestampYesterday = "Yesterday";
        public String ChatInputFieldPlaceholder = "Type a message";
        public String NewChatToolTip = "Say hi to [OTHER_USER_DISPLAY_NAME]! Your messages will appear here.";
        public String ChatListTitle = "Chats";
        public String ChatMessageUpdateGame = "Update the game to read this message.";
        public String PullDownToRefresh = "Pull down to load older messages";
        public String ReleaseToRefresh = "Release to load older messages";
        public String ChatListPlaceholderTitle = "No chats yet";
        public String ChatListPlaceholderMessage = "Start a chat with a friend who plays this game.";
        public String ConnectionLostTitle = "No connection";
        public String ConnectionLostMessage = "Check your internet connection and try again.";
        public String ChatListBlockUser = "Block user";
        public String InviteFriends = "Invite friends";
        public String ProfileSendChatMessageButton = "Start a chat";
        /**
         * ChatListTest expects the shared invite text to contain the game's name ("Marble Run"),
         * so the bracketed token is filled in before sharing.
         */
        public String InviteText = "Come and play [GAME_NAME] with me!";
        public String FriendListTitle = "Friends";
    }
}
