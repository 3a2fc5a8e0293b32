/*
 * Lets the user post a review of one product in an order. getInstanceState takes the ids and the
 * image URL from the intent or the saved bundle. initView inflates the form as a header of the
 * inherited xlistView, shows the product image and wires the submit button. Tapping submit sends
 * the typed text, the order and goods ids, a fixed rank and the session to addComment. When the
 * reply is accepted, two shared refresh flags in Constants are set and the screen closes with
 * result code 1. The form's view state is saved in onSaveInstanceState and restored in onCreate.
 */
package com.calvotec.shzw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.personal.frame.activity.BaseActivity;
import com.personal.frame.util.Constants;
import com.personal.frame.util.ErrorHandling;
import com.personal.frame.util.HttpApiUtil;
import com.personal.frame.view.MyProgressDialog;
import com.personal.frame.view.ToastView;
import com.calvotec.shzw.R;
import com.calvotec.shzw.model.BaseBean;
import com.calvotec.shzw.model.Session;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 评论界面
 */
public class I04_CommentActivity extends BaseActivity {

    /**
     * These four strings and the two positions are written in onSaveInstanceState and read back
     * under the same keys in getInstanceState.
     */
    private String goods_id;
    private String kuwei;
    private String order_id;
    private String img;

    private int position;       //父级商品下标
    private int position1;      //子级商品下标

    /**
     * The inflated header form. Its hierarchy state is saved and restored by hand.
     */
    private View view;
    private ImageView imgView;
    private EditText editText;
    private Button button;

    private int comment_rank;       //评分

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("goods_id", goods_id);
        outState.putString("kuwei", kuwei);
        outState.putString("order_id", order_id);
        outState.putString("img", img);

        outState.putInt("position", position);
        outState.putInt("position1", position1);
        // The form is a list header, which the list leaves out of the views it saves.
        SparseArray<Parcelable> form = new SparseArray<Parcelable>();
        // view is assigned only in initView, so initView must have run before the state is saved.
        view.saveHierarchyState(form);
        outState.putSparseParcelableArray("form", form);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // view is assigned only in initView, so super.onCreate must already have called it for
        // this restore to find the form.
        if (savedInstanceState != null) {
            view.restoreHierarchyState(savedInstanceState.getSparseParcelableArray("form"));
        }
    }

    @Override
    protected void getInstanceState(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            goods_id = intent.getStringExtra("goods_id");
            kuwei = intent.getStringExtra("kuwei");
            order_id = intent.getStringExtra("order_id");
            img = intent.getStringExtra("img");

            position = intent.getIntExtra("position", 0);
            position1 = intent.getIntExtra("position1", 0);


        } else {
            goods_id = savedInstanceState.getString("goods_id");
            kuwei = savedInstanceState.getString("kuwei");
            order_id = savedInstanceState.getString("order_id");
            img = savedInstanceState.getString("img");

            position = savedInstanceState.getInt("position", 0);
            position1 = savedInstanceState.getInt("position1", 0);

        }
    }

    @Override
    protected void initView() {

        // title, back and xlistView are not declared here, so they come from BaseActivity.
        title.setText("发表评价");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard while leaving, so it does not stay on screen over the
                // previous page.
                finish();
                CloseKeyBoard();
            }
        });

        view = LayoutInflater.from(this).inflate(
                R.layout.i04_comment, null);
        // The form lives inside the list as its header, which is why its state is handled apart
        // from the list's.
        xlistView.addHeaderView(view);

        imgView = (ImageView) view.findViewById(R.id.img);
        // img is the URL string taken from the intent or the saved bundle.
        ImageLoader.getInstance().displayImage(img, imgView);
        editText = (EditText) view.findViewById(R.id.editText);
        button = (Button) view.findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent exactly as typed. An empty field is not checked here.
                addComment(editText.getText().toString());
            }
        });
        // comment_rank is private and only set here, so every request posts this same value.
        comment_rank = 5;                 //默认5分
    }

    public void addComment(String content) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("session", Session
                    .getInstance(I04_CommentActivity.this).toJson());
            // action "add" goes in the same JSON body as the ids, content and rank.
            jsonObject.put("action", "add");
            jsonObject.put("order_id", order_id);
            jsonObject.put("goods_id", goods_id);
            jsonObject.put("content", content);
            jsonObject.put("comment_rank", comment_rank);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MyProgressDialog pd = new MyProgressDialog(
                I04_CommentActivity.this, getResources().getString(
                R.string.hold_on));
        pd.show();

        HttpApiUtil.getHttpService().addComment(jsonObject.toString(),
                new Callback<BaseBean>() {
                    @Override
                    public void success(BaseBean bean, Response response) {

                        pd.dismiss();

                        if (ErrorHandling.handing(bean,
                                I04_CommentActivity.this)) {
                            // Sets both shared flags in Constants before leaving the screen.
                            Constants.is_refresh3 = true;
                            Constants.is_refresh4 = true;
                            // Hands back the launching intent unchanged with result code 1.
                            setResult(1, getIntent());
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        pd.dismiss();
                        ToastView toast = new ToastView(
                                I04_CommentActivity.this, "网络错误，请检查网络后重试");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
    }

    /**
     * Clears focus from title, then hides the soft keyboard. The window token taken from title
     * serves the whole window.
     */
    public void CloseKeyBoard() {
        title.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(title.getWindowToken(), 0);
    }
}
