/*
 * Builds one empty Card for each entry of the required cardList array and leaves view creation to
 * Component. Parsing is strict: JSONException is thrown when cardList or an entry's cardId is
 * missing, or when cardExt is neither an object nor present.
 */
package app.ui.element.variant;

import app.ui.element.Component;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CardListElement extends Component {

    public Card[] cards;

    public static class Card {
    }

    @Override
    public void parseData(JSONObject data) throws JSONException {
        JSONArray cardList;
        if ((cardList = data.getJSONArray("cardList")) != null) {
            // cards is assigned before the loop, so if entry 1 of 3 fails, cards[0] is filled and
            // the other two slots stay null.
            cards = new Card[cardList.length()];
            for (int i = 0; i < cardList.length(); i++) {
                JSONObject card = cardList.getJSONObject(i);
                Card cardData = new Card();

                card.getString("cardId");
                JSONObject cardExt;
                if ((cardExt = card.optJSONObject("cardExt")) != null) {
                    cardExt.toString();
                } else {
                    card.getString("cardExt");
                }

                cards[i] = cardData;
            }
        }
    }

    @Override
    public void createView() {
        super.createView();
    }
}
