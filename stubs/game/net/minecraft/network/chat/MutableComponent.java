// Stand-in for the game's chat text (the game is not served): literal text or a translation key with its arguments,
// a style, and the parts appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MutableComponent implements Component {
    /**
     * The loaded mods' translations, filled by the host from assets/MODID/lang/en_us.json.
     */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String textOrKey;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String textOrKey, Object[] args) {
        this.textOrKey = textOrKey;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    /**
     * The plain text with every appended part. An unknown key shows the key itself.
     */
    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(args == null ? textOrKey : String.format(LANGUAGE.getOrDefault(textOrKey, textOrKey),
                Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray()));
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }
}
