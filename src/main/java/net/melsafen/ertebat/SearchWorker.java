/*
 * Runs a text search for a SearchScreen on its own thread. The query is split into terms, then the
 * normalised title and hadith texts of items 1 to 114 are checked for each term, and hits are
 * appended to target.results. The scan goes on only while target.state is 1, checked before each
 * item and each text, and target.progress rises once per text. However the scan ends, state then
 * becomes 2, selectRegions is called and a new thread is started on target itself.
 */
package net.melsafen.ertebat;

import net.melsafen.StringUtils;

final class SearchWorker implements Runnable {

    public SearchWorker(SearchScreen target, String query, int language) {
        this.target = target;
        this.query = query;
        this.language = language;
    }

    public final void run() {
        // halted is read once at the start, so later changes to GameScreen2.halted are not seen by
        // this run.
        boolean halted = GameScreen2.halted;
        target.progress = 0;
        // split the query into search terms
        java.util.Vector terms = new java.util.Vector();
        String remaining = query;
        // A plain word ends at the next space. A phrase opened by a double quote ends at the next
        // quote, or takes the rest of the query if no quote follows. For example, a "b c" d yields
        // the terms a, b c and d.
        while (remaining.length() > 0) {
            if (!remaining.startsWith("\"")) {
                int end;
                if ((end = remaining.indexOf(" ")) > 0) {
                    terms.addElement(remaining.substring(0, end));
                    remaining = remaining.substring(end + 1, remaining.length()).trim();
                } else {
                    terms.addElement(remaining);
                    remaining = "";
                }
            } else {
                remaining = remaining.substring(1);
                int end;
                if ((end = remaining.indexOf("\"")) > 0) {
                    terms.addElement(remaining.substring(0, end));
                    remaining = remaining.substring(end + 1, remaining.length()).trim();
                } else {
                    terms.addElement(remaining);
                    remaining = "";
                }
            }
            if (halted) break;
        }
        long startTime = System.currentTimeMillis();
        // Any Exception thrown during the scan, including from LanguageSetting.set or a SearchItem
        // constructor, silently ends it, and control falls through to the finishing steps below.
        try {
            LanguageSetting.set(language);
            for (int itemNumber = 1; itemNumber <= 114; itemNumber++) {
                if (target.state != 1) {
                    break;
                }
                SearchItem item = new SearchItem(itemNumber);
                // This flag is set by the first matching term, which stops the term loop, so a
                // title yields at most one hit however many terms it contains.
                boolean titleMatched = false;
                String normalizedTitle = StringUtils.normalize(item.content.title);
                if (terms.size() > 0) {
                    for (int t = 0; t < terms.size(); t++) {
                        if (titleMatched) break;
                        String term = (String) terms.elementAt(t);
                        if (normalizedTitle.indexOf(term) >= 0 || normalizedTitle.indexOf(term) >= 0) {
                            // A title hit carries 0 as its second value, while a text hit carries
                            // hadithIndex + 1, so text numbers start at 1.
                            target.results.addElement(new SearchHit(itemNumber, 0, item.content.title));
                            titleMatched = true;
                        }
                        if (halted) break;
                    }

                }
                for (int hadithIndex = 0; hadithIndex < item.content.hadiths.length; hadithIndex++) {
                    if (target.state != 1) {
                        break;
                    }
                    boolean textMatched = false;
                    String normalizedHadith = StringUtils.normalize(item.content.hadiths[hadithIndex]);
                    if (terms.size() > 0) {
                        for (int t = 0; t < terms.size(); t++) {
                            if (textMatched) break;
                            String term = (String) terms.elementAt(t);
                            if (normalizedHadith.indexOf(term) >= 0 || normalizedHadith.indexOf(term) >= 0) {
                                target.results.addElement(new SearchHit(itemNumber, hadithIndex + 1, item.content.title));
                                textMatched = true;
                            }
                            if (halted) break;
                        }

                    }
                    // progress counts texts examined, not items. Every 50th text (50, 100, ...)
                    // forces a repaint and a garbage collection.
                    target.progress++;
                    if (target.progress % 50 == 0) {
                        target.repaint();
                        target.serviceRepaints();
                        Runtime.getRuntime().gc();
                    }
                    if (halted) break;
                }

                Thread.yield();
                if (halted) break;
            }
        } catch (Exception e) {
        }
        new StringBuffer().append(decodedStrings[1]).append(target.progress).toString();
        new StringBuffer().append(decodedStrings[0]).append(System.currentTimeMillis() - startTime).toString();
        target.repaint();
        target.serviceRepaints();
        target.state = 2;
        target.selectRegions();
        // stopped is cleared before the new thread on target is started, so it is already false
        // when target's run begins.
        target.stopped = false;
        Thread t = new Thread(target);
        t.start();
        target.repaint();
        target.serviceRepaints();
        target.repaint();
        Runtime.getRuntime().gc();
    }

    // each character is XORed with a repeating five-value key
    private static String decode(String encoded) {
        // This uses the same scheme as DefaultLayout.decode with its own keys. toCharArray returns
        // a copy, so the argument is untouched.
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    private SearchScreen target;
    private String query;
    private int language;
    /**
     * The array is filled once, through decode, when the class is initialised.
     */
    private static final String[] decodedStrings = {
        decode(""),
        decode("")
    };
}
