/*
 * A list row that inflates row_question into itself and shows one Question's text, an optional
 * thumbnail, a correctness marker and a marks label. The constructor inflates the layout and
 * caches the child views. bind() then sets their content and visibility from a bit-flag set, and
 * can be called again to reuse the row for another question.
 */
package app.ui.question;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theorytestukcarfree.R;
import com.bridemex.drivingtest.AppUtils;

import model.Question;

public class QuestionRowView extends LinearLayout {

    public ImageView thumbnail;
    public TextView   questionText;
    public ImageView  correctionImage;
    public LinearLayout infoLayout;
    public TextView lblSection;
    public TextView lblNIExempt;

    public QuestionRowView(Context context) {
        super(context);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching the layout to this makes it a child of the row, so the findViewById calls
        // below can find its views.
        inflater.inflate(R.layout.row_question, this, true);

        thumbnail           = findViewById(R.id.questionImage);
        questionText        = findViewById(R.id.questionText);
        correctionImage     = findViewById(R.id.correctionImage);
        infoLayout     = findViewById(R.id.infoLayout);
        lblSection     = findViewById(R.id.lblSection);
        lblNIExempt    = findViewById(R.id.lblNIExempt);

    }


    /**
     * q.marks is both the plural quantity and the index into the numbers array, so it must lie
     * within that array. For marks 2, the entry at index 2 is formatted into the plural form
     * chosen for 2.
     */
    private void updateMarkText(Question q) {
        lblNIExempt.setVisibility(q.niExempt ? VISIBLE : GONE);

        int mark = q.marks;

        Resources resources = getResources();
        String text = resources.getQuantityString(R.plurals.mark_texts_fmt, mark, resources.getStringArray(R.array.numbers)[mark]);

        lblSection.setText(text);
    }

    // flags: 1 = show marks, 2 = show correction, 4 = hide thumbnail
    public void bind(Question q, int flags) {

        // image
        if ((flags & 4)!=0 || q.imagePath==null) {
            // Hidden when flag 4 is set or the question has no image path.
            thumbnail.setVisibility(GONE);
        } else {
            Resources resources = getContext().getResources();
            int thumbWidth = resources.getDimensionPixelSize(R.dimen.row_quest_thumb_width);
            int thumbHeight = resources.getDimensionPixelSize(R.dimen.row_quest_thumb_height);
            // Decoded at the row's thumbnail size on every bind. A null result hides the view
            // rather than leaving a previous question's image showing.
            Bitmap bitmap = AppUtils.loadScaledBitmap(q.imagePath, thumbWidth, thumbHeight);
            if (bitmap != null) {
                thumbnail.setImageBitmap(bitmap);
                thumbnail.setVisibility(VISIBLE);
            } else {
                thumbnail.setVisibility(GONE);
            }
        }

        // question text
        questionText.setText(q.text);




        // colours / image
        if ((flags & 2)!=0) {
            // Flag 2 decides the background. With flags 3 the row gets the green or red gradient,
            // and the info line still appears because flag 1 is tested separately below.
            correctionImage.setVisibility(VISIBLE);
            correctionImage.setImageResource(q.isCorrect() ? R.drawable.right : R.drawable.bad);
            setBackgroundResource(q.isCorrect() ? R.drawable.greengradient : R.drawable.redgradient);
        } else {
            correctionImage.setVisibility(GONE);
            // Without flag 2, flag 1 selects the gray gradient; with neither flag the row uses the
            // default gradient.
            setBackgroundResource((flags & 1)!=0 ? R.drawable.graygradient : R.drawable.defaultgradient );
        }

        // Both branches set the visibility, so a reused row never keeps the previous question's
        // info line.
        if ((flags & 1)!=0) {
            infoLayout.setVisibility(VISIBLE);
            updateMarkText(q);
        } else {
            infoLayout.setVisibility(GONE);
        }

    }
}
