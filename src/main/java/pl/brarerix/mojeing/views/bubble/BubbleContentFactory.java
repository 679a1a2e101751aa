/*
 * Picks the BubbleContent subclass for a bubble type and returns a new instance on each call.
 * Three types share IconDescriptionBubble, two share FullBubbleContent, and SMALL_BALANCE_DESC and
 * BIG_DOTTED_ERROR each get their own class.
 */
package pl.brarerix.mojeing.views.bubble;

public class BubbleContentFactory {
    public static BubbleContent create(BubbleModel.BubbleType bubbleType) throws Exception {
        BubbleContent bubbleContent;
        switch (bubbleType) {
            case SMALL_ICON_DESC:
            case SMALL_DOTTED:
            case BIG_DOTTED:
                bubbleContent = new IconDescriptionBubble();
                break;

            case SMALL_ALL_FIELDS:
            case BIG_STROKE:
                bubbleContent = new FullBubbleContent();
                break;

            case SMALL_BALANCE_DESC:
                bubbleContent = new SmallBalanceBubbleContent();
                break;

            case BIG_DOTTED_ERROR:
                bubbleContent = new ErrorBubble();
                break;

            // Any type without a case here throws, so a new type needs its own case.
            default:
                throw new Exception("Unsupported bubble type " + bubbleType);
        }
        return bubbleContent;
    }
}
