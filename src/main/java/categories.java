/*
 * Keeps a static registry of categories as bit flags, loaded from one or more URLs. Each new
 * category name gets the lowest power of two not yet used. The categories table maps the name to
 * the bit and the bit back to the name. The letters table maps each single-letter code to its
 * category bit, and each bit to the string of letters belonging to it. dir_names maps each letter
 * to a directory name. read_file fills these tables, and reads each URL at most once.
 */
import java.io.BufferedInputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Hashtable;

class categories {
    
    private static int			num_categories		= 0;
    private static Hashtable		categories		= new Hashtable();
    private static Hashtable		dir_names		= new Hashtable();
    private static Hashtable		letters			= new Hashtable();
    private static Hashtable		files_read		= new Hashtable();
    
    
    /**
     * Returns the existing bit for a known name; otherwise it probes 1, 2, 4 and so on, so with
     * bits 1 and 2 taken the next category gets 4.
     */
    private static int add_category(String s) {
	
	int val = 1;
	Integer obj;
	
	obj = (Integer)categories.get(s);
	if (obj != null) {
	    return obj.intValue(); 
	} else {
	    while (categories.get(new Integer(val)) != null) {
		val <<= 1;
	    }
	    
	    categories.put(s, new Integer(val));
	    categories.put(new Integer(val), s);
	    num_categories++;
	    return val;
	}
	
    }
    
    public static int categ_int(int num) {
	// Turns a 1-based order into its bit, so 3 gives 4; this is the inverse of categ_order.
	return 1<<(num-1);
    }
    
    public static int categ_int(String s) {
	Integer result = (Integer)categories.get(s);
	if (result != null) return result.intValue();
	
	return 0;
    }
    
    public static String categ_name(int t) {
	String s;
	s = (String)categories.get(new Integer(t));
	if (s != null) return s;
	
	return "";
    }
    
    /**
     * Counts bit length: 4 (binary 100) gives 3, and 0 or any negative value gives 0.
     */
    public static int categ_order(int t) {
	int n;
	for (n = 0; t > 0; t = t >> 1) {
	    n++;
	}
	return n;
    }
    
    /**
     * Combines the bits of each letter in s with OR; letters without a category add nothing.
     */
    public static int categories(String s) {
	int n;
	int result = 0;
	Integer cat;
	
	for (n = 0; n < s.length(); n++) {
	    cat = (Integer)letters.get(s.substring(n,n+1));
	    if (cat != null) result |= cat.intValue();
	}
	return result;
    }
    
    public static String dirname(String s) {
	// Yields null for an unknown letter, and throws StringIndexOutOfBoundsException for an empty
	// string.
	return (String)dir_names.get(s.substring(0,1));
    }
    
    public static int number_of_categories() {
	return num_categories;
    }
    
    public static void read_file(URL url) {
	
	int this_category = 0;
	String directory;
	String letter;
	String code;
	
	String newletters;
	
	// files_read is filled after the try even when reading failed, so a failed URL is not read
	// again.
	if (files_read.get(url) != null) {
	    return;
	} else {
	    // The stream is closed at the end of the file and on an error.
	    try (BufferedInputStream in = new BufferedInputStream(url.openStream())) {
		StreamTokenizer stk = new StreamTokenizer(in);
		// Space counts as a word character, so a token can contain spaces; fields on a line have
		// to be separated by tabs or other control characters.
		stk.resetSyntax();
		stk.wordChars(97,122);		// letters
		stk.wordChars(65,90);		// letters
		stk.wordChars(160,255);		// letters
		stk.wordChars(95,95);		// underscore
		stk.whitespaceChars(0,31);	// control chars
		stk.wordChars(47,57);		// numbers
		stk.wordChars(32,32);		// space
		stk.wordChars(38,46);		// .-&+,
		stk.commentChar('#');
		stk.eolIsSignificant(true);
		
		while (true) {
		    if (stk.nextToken() == StreamTokenizer.TT_EOL) {
			continue;	// skip line ends
		    }
		    
		    if (stk.ttype == StreamTokenizer.TT_EOF) {
			in.close();
			break;		// while
		    }
		    // '>' is not a word character and so arrives as its own token; the word after it names
		    // the category that later lines belong to.
		    if (stk.ttype == '>') {
			stk.nextToken();
			this_category = add_category(stk.sval);
		    } else if (stk.ttype == StreamTokenizer.TT_WORD) {
			
			// A data line has three tokens: the directory, a file name whose first character is
			// taken as the letter, and a code.
			directory = stk.sval;
			
			// read filename
			stk.nextToken();
			letter = stk.sval.substring(0,1);
			
			// read code
			stk.nextToken();
			code = stk.sval;
			
			// Appends the letter to the string of letters already kept for the current category.
			newletters = (String)letters.get(new Integer(this_category));
			
			if (newletters == null)
			    newletters = letter;
			else
			    newletters = newletters + letter;
			letters.put(new Integer(this_category), newletters);
			
			letters.put(letter, new Integer(this_category));
			dir_names.put(letter, directory);
			
		    }
		}
		
		
	    } catch (Exception e) {
		// Entries parsed before the error stay registered.
		System.out.println("Error while reading file: " + e.getMessage());
	    }
	    files_read.put(url, new Integer(1));
	}
    }
}
