package unnamed;

/**
 * Base of the text renderer; it holds nothing of its own.
 */
public abstract class TextBase {
}
