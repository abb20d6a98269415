// Stand-in for the native-ad row of the ad service, which is not part of this app: a plain,
// empty view.
package app.ui.question;

import android.content.Context;
import android.view.View;

import model.Question;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void update(Question question, int mode) {
    }
}
