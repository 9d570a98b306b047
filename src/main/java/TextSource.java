/**
 * Exposes a single text value to callers through getText.
 */
public interface TextSource {
    
    public String getText();

}
