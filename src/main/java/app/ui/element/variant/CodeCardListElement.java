/*
 * Builds one empty CodeCard for each cardList entry; getJSONArray and getString throw
 * JSONException if cardList is missing, or if any entry lacks cardId or code. View creation is
 * left to Component.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CodeCardListElement extends Component {
    public static class CodeCard {
    }

    public CodeCard[] cards;

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray cardList;
        if ((cardList = data.getJSONArray("cardList")) != null) {
            // The array is allocated before the loop, so an exception partway through leaves the
            // later slots null.
            cards = new CodeCard[cardList.length()];
            for (int i = 0; i < cardList.length(); i++) {
                JSONObject card = cardList.getJSONObject(i);
                CodeCard codeCard = new CodeCard();
                card.getString("cardId");
                card.getString("code");

                cards[i] = codeCard;
            }
        }
    }


    @Override
    public void createView() {
        super.createView();
    }
}
