package net.melsafen.ertebat;

import java.util.Vector;

import net.melsafen.DisplayItem;
import net.melsafen.TextUtil;

final class SearchTask implements Runnable {
    private GameScreen2 screen;
    private String query;

    /** Decoded string constants */
    private static final String[] STRINGS = {decode(""), decode("")};

    /** Reverses the XOR obfuscation applied to this class's string constants. */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SearchTask(GameScreen2 screen, String query) {
        this.screen = screen;
        this.query = query;
    }

    public final void run() {
        boolean z = GameScreen2.altFlag;
        this.screen.progress = 0;
        Vector localVector = new Vector();
        String filterText = this.query;

        // split the query into delimited phrases and space-separated words
        while (filterText.length() > 0) {
            if (filterText.startsWith("")) {
                filterText = filterText.substring(1);
                int n = filterText.indexOf("");
                if (n > 0) {
                    localVector.addElement(filterText.substring(0, n));
                    filterText = filterText.substring(n + 1, filterText.length()).trim();
                    if (!z) continue;
                }
                localVector.addElement(filterText);
                filterText = "";
                if (!z) continue;
            }
            int n5 = filterText.indexOf(" ");
            if (n5 > 0) {
                localVector.addElement(filterText.substring(0, n5));
                filterText = filterText.substring(n5 + 1, filterText.length()).trim();
                if (!z) continue;
            }
            localVector.addElement(filterText);
            filterText = "";
            if (z) {
                break;
            }
        }

        final long time = System.currentTimeMillis();

        finish:
        {
            try {
                int i = 0;
                do {
                    if (i > 111) {
                        break;
                    }
                    if (z) {
                        break finish;
                    }
                    if (this.screen.state != 5) {
                        break;
                    }
                    final ResourceLoader1 createPage;
                    if ((createPage = this.screen.createPage(i)) != null) {
                        final String text1 = TextUtil.normalize(createPage.title);

                        if (localVector.size() > 0) {
                            for (int i4 = 0; i4 < localVector.size(); i4++) {
                                final String text2 = (String) localVector.elementAt(i4);
                                if (text1.indexOf(text2) >= 0 || text1.indexOf(text2) >= 0) {
                                    this.screen.entries.addElement(new PageEntry(i, 0, createPage.title));
                                    break;
                                }
                            }
                        }

                        for (int t1 = 0; t1 < createPage.items.length && this.screen.state == 5; t1++) {
                            final DisplayItem item = createPage.items[t1];
                            final String text3 = TextUtil.normalize(item.label());
                            if (localVector.size() > 0) {
                                for (int i7 = 0; i7 < localVector.size(); i7++) {
                                    final String text4 = (String) localVector.elementAt(i7);
                                    if (text3.indexOf(text4) >= 0 || text3.indexOf(text4) >= 0) {
                                        this.screen.entries.addElement(new PageEntry(i, t1, createPage.title));
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (++this.screen.progress % 2 == 0) {
                        this.screen.repaint();
                        this.screen.serviceRepaints();
                        Runtime.getRuntime().gc();
                    }
                    Thread.yield();
                    i++;
                } while (!z);
            } catch (Exception ignored) {
            }
            // summary texts are built but never used
            new StringBuffer().append(STRINGS[0]).append(this.screen.progress).toString();
            new StringBuffer().append(STRINGS[1]).append(System.currentTimeMillis() - time).toString();
            this.screen.repaint();
            this.screen.serviceRepaints();
            this.screen.beginLoading();
        }
        this.screen.repaint();
        Runtime.getRuntime().gc();
    }
}
