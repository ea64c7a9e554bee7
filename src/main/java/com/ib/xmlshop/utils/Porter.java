package com.ib.xmlshop.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stemmer for Russian words after the Snowball "Russian" algorithm (M. Porter). Endings are
 * matched on a lower-cased copy with ё read as е, and the original word is cut to the stem's
 * length, so the case of the kept letters is unchanged. Example: "Красными" gives "Красн".
 */
public class Porter {

    private static final String VOWELS = "аеиоуыэюя";

    private static final Pattern PERFECTIVE_GERUND = Pattern.compile(
            "((ив|ивши|ившись|ыв|ывши|ывшись)|((?<=[ая])(в|вши|вшись)))$");
    private static final Pattern REFLEXIVE = Pattern.compile("(с[яь])$");
    private static final Pattern ADJECTIVE = Pattern.compile(
            "(ее|ие|ые|ое|ими|ыми|ей|ий|ый|ой|ем|им|ым|ом|его|ого|ему|ому|их|ых|ую|юю|ая|яя|ою|ею)$");
    private static final Pattern PARTICIPLE = Pattern.compile(
            "((ивш|ывш|ующ)|((?<=[ая])(ем|нн|вш|ющ|щ)))$");
    private static final Pattern VERB = Pattern.compile(
            "((ила|ыла|ена|ейте|уйте|ите|или|ыли|ей|уй|ил|ыл|им|ым|ен|ило|ыло|ено|ят|ует|уют|ит|ыт|ены|ить|ыть|ишь|ую|ю)"
                    + "|((?<=[ая])(ла|на|ете|йте|ли|й|л|ем|н|ло|но|ет|ют|ны|ть|ешь|нно)))$");
    private static final Pattern NOUN = Pattern.compile(
            "(а|ев|ов|ие|ье|е|иями|ями|ами|еи|ии|и|ией|ей|ой|ий|й|иям|ям|ием|ем|ам|ом|о|у|ах|иях|ях|ы|ь|ию|ью|ю|ия|ья|я)$");
    private static final Pattern I = Pattern.compile("и$");
    private static final Pattern DERIVATIONAL = Pattern.compile("(ость|ост)$");
    private static final Pattern SUPERLATIVE = Pattern.compile("(ейше|ейш)$");
    private static final Pattern NN = Pattern.compile("нн$");
    private static final Pattern SOFT_SIGN = Pattern.compile("ь$");

    public String stem(String word) {
        if (word == null || word.isEmpty()) return word;

        String lower = word.toLowerCase().replace('ё', 'е');
        int rv = regionAfterVowel(lower);
        // A word without vowels has an empty RV and is returned unchanged.
        if (rv >= lower.length()) return word;

        // R2 is counted in the whole word, then shifted to an index inside RV.
        int r2 = regionAfterVowelConsonant(lower, regionAfterVowelConsonant(lower, 0)) - rv;

        String rvPart = lower.substring(rv);

        // Step 1: a perfective gerund, or else reflexive then adjectival, verb or noun.
        String cut = removeEnding(PERFECTIVE_GERUND, rvPart);
        if (cut == null) {
            String reflexive = removeEnding(REFLEXIVE, rvPart);
            if (reflexive != null) rvPart = reflexive;

            cut = removeEnding(ADJECTIVE, rvPart);
            if (cut != null) {
                String participle = removeEnding(PARTICIPLE, cut);
                if (participle != null) cut = participle;
            } else {
                cut = removeEnding(VERB, rvPart);
                if (cut == null) cut = removeEnding(NOUN, rvPart);
            }
        }
        if (cut != null) rvPart = cut;

        // Step 2: a final и.
        cut = removeEnding(I, rvPart);
        if (cut != null) rvPart = cut;

        // Step 3: a derivational ending that lies wholly in R2.
        Matcher derivational = DERIVATIONAL.matcher(rvPart);
        if (derivational.find() && derivational.start() >= r2) {
            rvPart = rvPart.substring(0, derivational.start());
        }

        // Step 4: undouble н, or drop a superlative (then undouble н), or drop ь.
        if (NN.matcher(rvPart).find()) {
            rvPart = rvPart.substring(0, rvPart.length() - 1);
        } else {
            cut = removeEnding(SUPERLATIVE, rvPart);
            if (cut != null) {
                rvPart = cut;
                if (NN.matcher(rvPart).find()) rvPart = rvPart.substring(0, rvPart.length() - 1);
            } else {
                cut = removeEnding(SOFT_SIGN, rvPart);
                if (cut != null) rvPart = cut;
            }
        }

        int stemLength = rv + rvPart.length();
        // Lower-casing keeps the length for Cyrillic and Latin; otherwise the lower-cased stem is
        // returned.
        if (lower.length() != word.length()) return lower.substring(0, stemLength);
        return word.substring(0, stemLength);
    }

    /**
     * The text with the matched ending removed, or null when the pattern does not match. The
     * leftmost match is taken, which is the longest ending the pattern allows.
     */
    private static String removeEnding(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) return text.substring(0, matcher.start());
        return null;
    }

    private static boolean isVowel(char c) {
        return VOWELS.indexOf(c) >= 0;
    }

    /**
     * Start of RV: the index after the first vowel, or the word length when there is none.
     */
    private static int regionAfterVowel(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (isVowel(word.charAt(i))) return i + 1;
        }
        return word.length();
    }

    /**
     * Start of R1 when from is 0 (of R2 when from is R1): the index after the first non-vowel
     * that follows a vowel at or after from, or the word length.
     */
    private static int regionAfterVowelConsonant(String word, int from) {
        for (int i = from + 1; i < word.length(); i++) {
            if (!isVowel(word.charAt(i)) && isVowel(word.charAt(i - 1))) return i + 1;
        }
        return word.length();
    }
}
