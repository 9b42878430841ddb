/*
 * Kinds of mute; MuteManager expands ALL into CHAT and COMMAND.
 */
package aldelia.sundries.modules.mute;

public enum MuteType {
    CHAT,
    COMMAND,
    ALL
}
