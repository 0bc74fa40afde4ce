package app.util;

/**
 * Password Strength Utility Class.
 */
public class PasswordAnalyzer {

    /**
     * Keyboard symbol list of most commonly used patterns. This is used to reduce the score of a password string.
     */
    private static String[] keyboardPatterns = {
            "abcdefghijklmnopqrstuvwxyz", "1234567890-=", "qwertyuiop[]\\", "asdfghjkl;'",
            "zxcvbnm,./",
            "~!@#$%^&*()_+", "1qaz", "!qa", "2wsx", "@ws", "3edc", "#ed", "4rfv", "$rf", "5tgb", "%tg", "6yhn",
            "^yh",
            "7ujm", "&uj", "8ik,", "*ik", "9ol.", "(ol", "0p;/", ")p:", "-['", "_{\"", "3wa", "#wa", "4esz",
            "$es",
            "5rdx", "%rd", "6tfc", "^tf", "7ygv", "&yg", "8uhb", "*uh", "9ijn", "(ij", "0okm", ")ok", "-pl,",
            "_pl<", "=[;.", "+{:>", "]'/", "}\"?"};


    private PasswordAnalyzer(){}

    /**
     * Class that is used to return password strength score.
     */
    public static class PasswordScore {
        /**
         * Strength factor score.
         */
        public volatile double score;

        /**
         * Character types used in password.
         */
        public volatile int types;

        /**
         * Number of unique unicode points used in password.
         */
        public volatile int unique;

        /**
         * Duplicate count; always 0 when produced by analyze.
         */
        public volatile int dups;

        /**
         * Number of symbols that repeat the two symbols before them.
         */
        public volatile int reps;

        /**
         * Number of keyboard symbol sequences detected in password.
         */
        public volatile int seqs;

        public PasswordScore(double score, int types, int unique, int dups, int reps, int seqs){
            this.score = score;
            this.types = types;
            this.unique = unique;
            this.dups = dups;
            this.reps = reps;
            this.seqs = seqs;
        }

        @Override
        public String toString(){
            return "score: " + score
                  +"  types: " + types
                  +"  unique: " + unique
                  +"  dups: " + dups
                  +"  reps: " + reps
                  +"  seqs: " + seqs;
        }
    }


    /**
     * Analyzes the strength of a password string.
     * @param password Password string object.
     * @return PasswordScore object.
     */
    public static PasswordScore analyze(String password){
        int symbols = 0;
        int digits = 0;
        int lower = 0;
        int upper = 0;
        int types = 0;
        int max1Pattern = 0;
        int dups = 0;
        int unique = 0;
        int reps = 0;


        // Holds the code points already seen, so unique counts each one once.
        IntSet charset = new IntSet();
        FavoriteColors lastChars = new FavoriteColors();

        int cp;

        for (int i = 0, len = password.length(); i < len; i += Character.charCount(cp)) {

            cp = password.codePointAt(i);

            lastChars.add(cp);

            if(!charset.contains(cp)){
                unique++;
                charset.add(cp);
            }
            else {
                // A repeat is a code point equal to both of the two before it, e.g. the third 'a'
                // of "aaa".
                if(cp == lastChars.get(lastChars.size()-2) && lastChars.size() > 2 &&
                        cp == lastChars.get(lastChars.size()-3)){
                    reps++;
                }
            }

            // Only ASCII ranges are sorted. A space counts as lowercase, and every other code
            // point, accented letters included, is a symbol. types rises by one the first time
            // each class appears, so it stays within 0 to 4.
            if (cp == 32 || (cp >= 97 && cp <= 122)){ //space or lowercase
                lower++;
                if(lower == 1)
                    types++;
            }
            //check for digits
            else if (cp >= 48 && cp <= 57){ //digits
                digits++;
                if(digits == 1)
                    types++;
            }
            //check for caps
            else if (cp >= 65 && cp <= 90){ //capitals
                upper++;
                if(upper == 1)
                    types++;
            }
            //throw everything else into a symbol category
            else {  //symbols
                symbols++;
                if(symbols == 1)
                    types++;
            }


        }

        //weight each character type count by the share of types used
        double characterTypes = types/4D;
        // Example: "Abc1!" has one upper, two lower, one digit, one symbol and types 4. That gives
        // a weight of 1.0, a sum of 5, percentUnique 1 and score 5. The window "abc" then takes
        // off 1, giving 4.
        double percentSymbols = (double)symbols * characterTypes;
        double percentDigits = (double)digits * characterTypes;
        double percentLower = (double)lower * characterTypes;
        double percentUpper = (double)upper * characterTypes;

        // unique counts code points but length counts UTF-16 units, so characters outside the BMP
        // lower this ratio. An empty password gives 0.0 / 0.0, so the score is NaN.
        double percentUnique = (double)unique / (double)password.length();

        double score =  (percentSymbols
                + percentDigits
                + percentLower
                + percentUpper) * percentUnique;

        //check for keyboard pattern sequences
        String lowerPassword = password.toLowerCase();

        // Windows are three characters long. A password shorter than three characters has none, so
        // max1Pattern stays 0.
        int len = password.length() - 2;
        for (int i = 0; i < len; i++) {
            //get lowercase forward sequence and take reverse sequence and store to string
            String patternCheck = lowerPassword.substring(i, i + 3);
            String backCheck = "" + patternCheck.charAt(2) + patternCheck.charAt(1) + patternCheck.charAt(0);
            //check if patternCheck or backCheck is contained in list of keyboard patterns
            for (String pattern: keyboardPatterns){
                // A window counts once however many patterns contain it, forwards or reversed, so
                // "cba" matches the alphabet row.
                if(pattern.indexOf(patternCheck) >= 0
                        || pattern.indexOf(backCheck) >= 0){
                    max1Pattern++;
                    break;
                }
            }

        }

        // dups is always 0 here, so only pattern windows and repeats lower the score, by one each.
        score -= (max1Pattern + reps + dups*.5);

        return new PasswordScore(score, types, unique, dups, reps, max1Pattern);

    }
}
