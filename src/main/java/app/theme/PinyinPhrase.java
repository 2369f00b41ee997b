package app.theme;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of the T9 phrase dictionary: the T9 digits, the pinyin (syllables joined by
 * apostrophes), the hanzi, the dictionary's score and how often the user picked it.
 */
public class PinyinPhrase extends RealmObject {

    @PrimaryKey
    private long id;
    private String number;
    private String pinyin;
    private String hanzi;
    private float score;
    private long userScore;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setHanzi(String hanzi) {
        this.hanzi = hanzi;
    }

    public String getHanzi() {
        return hanzi;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public void setUserScore(long userScore) {
        this.userScore = userScore;
    }

    public long getUserScore() {
        return userScore;
    }
}
