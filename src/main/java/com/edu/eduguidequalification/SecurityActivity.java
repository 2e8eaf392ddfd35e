/*
 * Runs the security-question screen in one of three modes chosen from intent extras: password
 * recovery ("forgot"), binding questions to a new account ("isNew"), or setting questions, either
 * at registration or by re-setting ones already saved. onCreate reads extras, binds views, picks
 * the mode in initScurity and loads the three question lists from UserSecurityDataDao. The confirm
 * button validates input, then sends a SecurityData through SecurityNetManager or
 * ForgotPassWordNetManager; their callbacks write preferences and move to MainActivity,
 * LoginActivity or back. Re-setting takes two round trips: the old answers are checked first, then
 * isAgainSet lets the next confirm submit new questions.
 */
package com.edu.eduguidequalification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.JSONKit;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.UserSecurity;
import com.edu.eduguidequalification.data.UserSecurityDataDao;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.eduguidequalification.net.ForgotPassWordNetManager;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.RegisterNetManager;
import com.edu.eduguidequalification.net.SecurityData;
import com.edu.eduguidequalification.net.SecurityNetManager;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.eduguidequalification.net.UserBuyData;
import com.edu.eduguidequalification.view.PopupWindowsView;
import com.edu.library.EduBaseActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends EduBaseActivity implements View.OnClickListener,
        PopupWindowsView.onSelectClickListener, SecurityNetManager.SecurityListener,
        ForgotPassWordNetManager.ForgotListener {
    private EditText etQuesOne, etQuesTwo, etQuesThree, etAnswerOne, etAnswerTwo, etAnwserThree,etNewPassWord;
    private Button btnOne, btnTwo, btnThree,btnConfirm,btnCancel,btnBack;
    private Context mContext;
    private CustomerToast toast;
    /**
     * Its result listener is only attached in initView, so no request should be sent before that
     * runs.
     */
    private SecurityNetManager securityNetManager = new SecurityNetManager().newInstance();
    /**
     * Used only in recovery mode; its callbacks are onRequesSuccess, onRequesFailure and
     * onRequesError.
     */
    private ForgotPassWordNetManager forgotPassWordNetManager=new ForgotPassWordNetManager().newInstance();
    /**
     * Endpoint for saving new questions with answers, chosen when the screen is not verifying old
     * answers.
     */
    private static final String netMethod = "androidlog/setsecurity.ashx";
    /**
     * Endpoint for verifying the current answers before a re-set; only the answers and token are
     * sent.
     */
    private static final String netMethodCheck = "androidlog/cksecurity.ashx";
    private static final String netMethodBind = "androidlog/cksecans.ashx";    //账号绑定密保
    /**
     * Endpoint for password recovery; it receives the login name, three answers and the MD5 of the
     * new password.
     */
    private static final String netMethodForgot = "androidlog/backpass.ashx";
    private PopupWindowsView mPopupWindow;
    /**
     * Question choices for the first, second and third slot, loaded by group 1, 2 and 3 in
     * initListData; null until then, so the click handlers test for null.
     */
    private List<UserSecurity> listOne, listTwo, listThree;
    /**
     * isSecurity comes from the "register" extra, isNew and forgot from their own extras;
     * isAgainSet starts false and becomes true once old answers have been verified.
     */
    private boolean isSecurity, isAgainSet, isNew,forgot;
    /**
     * Login name and password passed in the intent; the three question values are passed in for
     * the recovery and binding modes and shown through isNewSetText.
     */
    private String Uslogname, Uspass, quesOne, quesTwo, quesThree;
    private View linearThree;
    private TextView tvZero,tvTitle;
    private RelativeLayout rlZero;
    private LinearLayout llFind,layout;
    private Md5EncryptionUtil util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initScurity because the mode flags it reads come from the
        // intent, and initView must run before it because it changes those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        initData();
        initView();
        initScurity();
        initListData();
    }

    @Override
    protected void initData() {
        mContext = this;
        toast = new CustomerToast(mContext);
        Intent intent = getIntent();
        // The default argument is the field's current value, which is false on first creation, so
        // a missing extra leaves the flag false.
        isSecurity = intent.getBooleanExtra("register", isSecurity);
        Uslogname = intent.getStringExtra("Uslogname");
        Uspass = intent.getStringExtra("Uspass");
        isNew = intent.getBooleanExtra("isNew", isNew);
        quesOne=intent.getStringExtra("quesOne");
        quesTwo=intent.getStringExtra("quesTwo");
        quesThree=intent.getStringExtra("quesThree");
        forgot=intent.getBooleanExtra("forgot",forgot);
        // Hashes passwords before sending, in recovery and binding requests.
        util=new Md5EncryptionUtil(mContext);
    }

    @Override
    protected void initView() {
        tvZero=(TextView)findViewById(R.id.tv_before);
        tvTitle=(TextView)findViewById(R.id.title);
        btnBack=(Button)findViewById(R.id.imBtn_back);
        rlZero=(RelativeLayout)findViewById(R.id.ll_zero);
        linearThree=findViewById(R.id.ll_line_three);
        llFind=(LinearLayout)findViewById(R.id.ll_find);
        etNewPassWord=(EditText)findViewById(R.id.et_ques4);
        btnConfirm=(Button)findViewById(R.id.btn_yes);
        btnCancel=(Button)findViewById(R.id.btn_cancel);
        layout=(LinearLayout)findViewById(R.id.rl);
        etQuesOne = (EditText) findViewById(R.id.et_ques1);
        etQuesTwo = (EditText) findViewById(R.id.et_ques2);
        etQuesThree = (EditText) findViewById(R.id.et_ques3);
        etAnswerOne = (EditText) findViewById(R.id.et_answ1);
        etAnswerTwo = (EditText) findViewById(R.id.et_answ2);
        etAnwserThree = (EditText) findViewById(R.id.et_answ3);
        btnOne = (Button) findViewById(R.id.btn_one);
        btnTwo = (Button) findViewById(R.id.btn_two);
        btnThree = (Button) findViewById(R.id.btn_three);
        btnOne.setOnClickListener(this);
        btnTwo.setOnClickListener(this);
        btnThree.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layout.setOnClickListener(this);
        // Registering this activity here routes every response from both managers to the callbacks
        // below.
        securityNetManager.setListener(this);
        forgotPassWordNetManager.setForgotListener(this);
        // The question fields are clickable so tapping one opens the same picker as its arrow
        // button.
        etQuesOne.setOnClickListener(this);
        etQuesTwo.setOnClickListener(this);
        etQuesThree.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void initScurity() {
        // Reads whether questions are already saved on this device; together with the intent flags
        // this picks the layout mode.
        boolean isSet = PreferenceHelpers.getInstance(mContext).getBooleanValue(
                "is_set_security");
        // Recovery mode shows the new-password area, locks the questions to those passed in and
        // changes the title, so only answers and a new password can be typed.
        if(forgot){
            llFind.setVisibility(View.VISIBLE);
            btnOne.setEnabled(false);
            btnTwo.setEnabled(false);
            btnThree.setEnabled(false);
            etQuesOne.setEnabled(false);
            etQuesThree.setEnabled(false);
            etQuesTwo.setEnabled(false);
            etQuesOne.setText(isNewSetText(quesOne));
            etQuesTwo.setText(isNewSetText(quesTwo));
            etQuesThree.setText(isNewSetText(quesThree));
            btnCancel.setText("取消");
            linearThree.setVisibility(View.VISIBLE);
            rlZero.setVisibility(View.VISIBLE);
            tvTitle.setText("找回密码");
        }else if (isNew) {
            btnConfirm.setText("绑定");
            btnCancel.setText("取消");
            btnOne.setEnabled(false);
            btnTwo.setEnabled(false);
            btnThree.setEnabled(false);
            etQuesOne.setEnabled(false);
            etQuesThree.setEnabled(false);
            etQuesTwo.setEnabled(false);
            btnCancel.setVisibility(View.VISIBLE);
            rlZero.setVisibility(View.VISIBLE);
            etQuesOne.setText(isNewSetText(quesOne));
            etQuesTwo.setText(isNewSetText(quesTwo));
            etQuesThree.setText(isNewSetText(quesThree));
        } else if (!isSecurity && isSet) {      //非注册 设置过密保  重新设置
            // These locals hide the fields of the same name; the questions come from preferences,
            // not the intent.
            String quesOne = PreferenceHelpers.getInstance(mContext).getStringValue(
                    "user_ques_one");
            String quesTwo = PreferenceHelpers.getInstance(mContext).getStringValue(
                    "user_ques_two");
            String quesThree = PreferenceHelpers.getInstance(mContext).getStringValue(
                    "user_ques_three");
            etQuesOne.setText(isNewSetText(quesOne));
            etQuesTwo.setText(isNewSetText(quesTwo));
            etQuesThree.setText(isNewSetText(quesThree));
            // Cancel is hidden because verifying old answers is the only way forward in this mode.
            btnCancel.setVisibility(View.GONE);
            rlZero.setVisibility(View.VISIBLE);
            btnOne.setEnabled(false);
            btnTwo.setEnabled(false);
            btnThree.setEnabled(false);
            etQuesOne.setEnabled(false);
            etQuesTwo.setEnabled(false);
            etQuesThree.setEnabled(false);
        } else {
            // Registration or first-time setup: all question pickers are enabled, and cancel shows
            // only when coming from registration.
            btnOne.setEnabled(true);        //注册设置密保
            btnTwo.setEnabled(true);
            btnThree.setEnabled(true);
            etQuesOne.setEnabled(true);
            etQuesThree.setEnabled(true);
            etQuesTwo.setEnabled(true);
            if (!isSecurity) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据密保问题取得显示的标题
     */
    private String isNewSetText(String str){
        // Maps a stored question value to its display title through the DAO; the recovery, binding
        // and re-set modes all route their questions through it.
        return UserSecurityDataDao.getInstance(mContext).getTitle(str);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imBtn_back:
               // Finish is called before the branch; in the registration case it also clears the
               // saved-questions flag and opens MainActivity, so a skipped setup is not treated as
               // done.
               finish();
                if(isSecurity){
                    PreferenceHelpers.getInstance(mContext).setBooleanValue(
                            "is_set_security", false);
                    Intent intent=new Intent();
                    intent.setClass(mContext,MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
                break;
            case R.id.et_ques1:
                // The picker opens only once initListData has loaded that slot's list.
                if (listOne != null) {
                    setList(listOne, etQuesOne);
                }
                break;
            case R.id.btn_one:
                if (listOne != null) {
                    setList(listOne, etQuesOne);
                }
                break;
            case R.id.et_ques2:
                if (listTwo != null) {
                    setList(listTwo, etQuesTwo);
                }
                break;
            case R.id.btn_two:
                if (listTwo != null) {
                    setList(listTwo, etQuesTwo);
                }
                break;
            case R.id.et_ques3:
                if (listThree != null) {
                    setList(listThree, etQuesThree);
                }
                break;
            case R.id.btn_three:
                if (listThree != null) {
                    setList(listThree, etQuesThree);
                }
                break;
            case R.id.btn_yes:
                // Validation, mode choice and the network call all happen in sendSetSecurityInfo.
                sendSetSecurityInfo();
                break;
            case R.id.btn_cancel:
                // Leaving setup from the normal flow clears the saved flag and goes to
                // MainActivity; in binding or recovery mode cancel just closes this screen.
                if (!isNew&&!forgot) {
                    PreferenceHelpers.getInstance(mContext).setBooleanValue(
                            "is_set_security", false);
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    private void setList(List<UserSecurity> list, EditText view) {
        // A new popup is built on each click and fills the given EditText through onSelectClick
        // when an item is picked.
        mPopupWindow = new PopupWindowsView(mContext, false, R.layout.view_popup);
        mPopupWindow.initSetData(list, view);
        mPopupWindow.setOnSelectClick(this);
        mPopupWindow.showWindow(view);
    }

    private void initListData() {
        // The DAO groups questions by number, so each slot offers only its own group.
        listOne = UserSecurityDataDao.getInstance(mContext).getDatas(1);
        listTwo = UserSecurityDataDao.getInstance(mContext).getDatas(2);
        listThree = UserSecurityDataDao.getInstance(mContext).getDatas(3);
    }

    // 设置用户密保信息
    private void sendSetSecurityInfo() {
        // Read again at send time because onSetSuccess may have changed it since initScurity ran.
        boolean isSet = PreferenceHelpers.getInstance(mContext).getBooleanValue(
                "is_set_security");
        SecurityData data = new SecurityData();
        // isInputInvalid shows its own toast and returns true on bad input, so nothing is sent
        // then.
        if (!isInputInvalid()) {
            if(forgot){
                // Answers are already known non-empty here; this check also covers the new
                // password, and if that is empty no request is sent and no message is shown.
                if(!etAnswerOne.getText().toString().equals("")&&!etAnswerTwo.getText().toString().equals("")&&
                        !etAnwserThree.getText().toString().equals("")&&!etNewPassWord.getText().toString().equals("")){
                    SecurityData securityData=new SecurityData();
                    securityData.setUslogname(Uslogname);
                    securityData.setUspaa(etAnswerOne.getText().toString());
                    securityData.setUspab(etAnswerTwo.getText().toString());
                    securityData.setUspac(etAnwserThree.getText().toString());
                    securityData.setUspass(util.getMD5Str(etNewPassWord.getText().toString()));
                    forgotPassWordNetManager.Send(new SubmitEntity(mContext,securityData,netMethodForgot), mContext, "请稍后", "正在重置…");
                }
            }else if (isNew) {
                // Binding sends the hashed password from the intent, the stored token, flag 1 and
                // the three answers; the questions are not sent because they were fixed by the
                // caller.
                data.setUslogname(Uslogname);
                data.setUspass(util.getMD5Str(Uspass));
                data.setUstoken(PreferenceHelpers.getInstance(mContext)
                        .getStringValue("ustoken"));
                //绑定密保标志
                data.setFunFlag(1);
                //绑定密保问题对应答案
                data.setUspaa(etAnswerOne.getText().toString());
                data.setUspab(etAnswerTwo.getText().toString());
                data.setUspac(etAnwserThree.getText().toString());

                securityNetManager.Send(new SubmitEntity(mContext, data, netMethodBind), mContext, "请稍后",
                        "正在绑定…");
            } else {
                //设置密保 usid
                data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue("usid"));
                // First step of a re-set: questions already saved, not registering and not yet
                // verified, so only the answers go to the check endpoint; onSetSuccess then sets
                // isAgainSet.
                if (!isAgainSet && !isSecurity && isSet) {
                    data.setUspaa(etAnswerOne.getText().toString());
                    data.setUspab(etAnswerTwo.getText().toString());
                    data.setUspac(etAnwserThree.getText().toString());
                    data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue(
                            "ustoken"));
                    securityNetManager
                            .Send(new SubmitEntity(mContext, data, netMethodCheck), mContext, "请稍后", "正在验证…");
                } else {
                    // Flag 0 with question ids resolved from the displayed titles by getQid, used
                    // at registration, first-time setup and the second step of a re-set.
                    data.setFunFlag(0);
                    data.setUspqa(UserSecurityDataDao.getInstance(mContext).getQid(
                            etQuesOne.getText().toString()));
                    data.setUspaa(etAnswerOne.getText().toString());
                    data.setUspqb(UserSecurityDataDao.getInstance(mContext).getQid(
                            etQuesTwo.getText().toString()));
                    data.setUspab(etAnswerTwo.getText().toString());
                    data.setUspqc(UserSecurityDataDao.getInstance(mContext).getQid(
                            etQuesThree.getText().toString()));
                    data.setUspac(etAnwserThree.getText().toString());
                    data.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue(
                            "ustoken"));
                    securityNetManager.Send(new SubmitEntity(mContext, data, netMethod), mContext,
                            "请稍后", "正在设置…");
                }
            }
        }
    }

    /**
     * Returns true when input is rejected, after showing a toast for the first rule that fails:
     * empty fields, then length, then characters.
     */
    private boolean isInputInvalid() {
        boolean flag = true;
        // Emptiness is tested on trimmed text, so an answer of only spaces counts as empty.
        if (isStringEmpty(etAnswerOne.getText().toString().trim())
                || isStringEmpty(etAnswerTwo.getText().toString().trim())
                || isStringEmpty(etAnwserThree.getText().toString().trim())
                || isStringEmpty(etQuesOne.getText().toString().trim())
                || isStringEmpty(etQuesTwo.getText().toString().trim())
                || isStringEmpty(etQuesThree.getText().toString().trim())) {
            toast.toastShow("请填写密保答案", null);
            return flag;
        }
        // Length uses the untrimmed text: 12 characters pass, 13 fail.
        if (etAnswerOne.getText().toString().length() > 12
                || etAnswerTwo.getText().toString().length() > 12
                || etAnwserThree.getText().toString().length() > 12) {
            toast.toastShow("输入字符过长", null);
            return flag;
        } else {
            // An answer is valid only if filtering changes nothing; for example "ab c" filters to
            // "abc", differs, and is rejected.
            if (!(etAnswerOne.getText().toString().equals(stringFilter(etAnswerOne.getText()
                    .toString())))
                    || (!etAnswerTwo.getText().toString()
                            .equals(stringFilter(etAnswerTwo.getText().toString())))
                    || (!(etAnwserThree.getText().toString().equals(stringFilter(etAnwserThree
                            .getText().toString()))))) {
                toast.toastShow("请输入合法字符", null);
                return flag;
            }
        }
        flag = false;
        return flag;

    }

    private boolean isStringEmpty(String s) {
        // True for null or zero length; callers pass trimmed text, so blank input is caught too.
        return (s == null || s.equals("") || s.length() == 0) ? true : false;
    }

    /**
     * Strips every character outside ASCII letters, digits and the CJK range U+4E00 to U+9FA5,
     * then trims; used by isInputInvalid to detect forbidden characters.
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; // 去除除中文、字母、数字之外的内容,即特殊符号
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @Override
    public void onSelectClick(String title, int position, EditText et) {
        // The picker hands back the chosen title and the field it was opened for, so one handler
        // serves all three slots.
        et.setText(title);
    }

    @Override
    public void onSetSuccess(JSONObject json) {
        // Branches are tested in order, so isNew wins over isSecurity, and the verify-then-reset
        // case only applies when neither is set.
        boolean isSet = PreferenceHelpers.getInstance(mContext).getBooleanValue(
                "is_set_security");
        if (isNew) {
            toast.toastShow("绑定成功!", null);
            // After binding, the stored credentials are used to log in again so the user data
            // below can be refreshed.
            sendLogins();

        } else if (isSecurity) {
            toast.toastShow("密保设置成功", null);
            // Registration success saves the flag and the question ids, then opens MainActivity.
            PreferenceHelpers.getInstance(mContext).setBooleanValue("is_set_security", true);
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_one",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesOne.getText().toString()));
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_two",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesTwo.getText().toString()));
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_three",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesThree.getText().toString()));
            startActivity();
        } else if (!isAgainSet && isSet) {
            // Old answers passed; fields are cleared and unlocked, and isAgainSet routes the next
            // confirm to the set endpoint instead of the check endpoint.
            toast.toastShow("密保答案正确!,请重新设置密保", null);
            etQuesOne.setText("");
            etQuesTwo.setText("");
            etQuesThree.setText("");
            etAnswerOne.setText("");
            etAnswerTwo.setText("");
            etAnwserThree.setText("");
            btnOne.setEnabled(true);
            btnTwo.setEnabled(true);
            btnThree.setEnabled(true);
            etQuesOne.setEnabled(true);
            etQuesThree.setEnabled(true);
            etQuesTwo.setEnabled(true);
            isAgainSet = true;
            rlZero.setVisibility(View.GONE);
        } else {
            // Second step of a re-set, or first-time setup: saves the new question ids and closes
            // the screen.
            PreferenceHelpers.getInstance(mContext).setBooleanValue("is_set_security", true);
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_one",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesOne.getText().toString()));
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_two",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesTwo.getText().toString()));
            PreferenceHelpers.getInstance(mContext).setStringValue("user_ques_three",
                    UserSecurityDataDao.getInstance(mContext).getQid(etQuesThree.getText().toString()));
            toast.toastShow("密保设置成功", null);
            finish();
        }
    }

    @Override
    public void onSetFailure(String msg, JSONObject json) {
        toast.toastShow(msg, null);
        try {
            // A flag of -1 sends the user to the login screen and closes the app's activities
            // through ActivityHelpers; any other failure shows the retry prompt above the
            // questions.
            if (json.getInt("flag") == -1) {
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);
                ActivityHelpers.getInstance().exit(mContext);
                finish();
            }else{
                tvZero.setText(mContext.getResources().getString(R.string.again_anwser));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetError(String msg) {
        toast.toastShow(msg, null);
    }

    /**
     * No-argument overload distinct from Activity.startActivity(Intent): opens MainActivity and
     * closes this screen.
     */
    private void startActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequesSuccess(JSONObject json) {
        // Recovery reset succeeded; the screen closes back to whatever started it.
        toast.toastShow("密码重置成功！",null);
        finish();
    }

    /**
     * 密保绑定成功后登录
     */
    private void sendLogins() {
        // Credentials come from the "usname", "password" and "ustoken" preferences, not from the
        // intent values used for binding.
        RegisterNetManager registerNetManager = new RegisterNetManager().newInstance();
        RegisterData registerData = new RegisterData();
        registerData.setUslogname(PreferenceHelpers.getInstance(mContext).getStringValue("usname"));
        registerData.setUspass(PreferenceHelpers.getInstance(mContext).getStringValue("password"));
        registerData.setUstoken(PreferenceHelpers.getInstance(mContext).getStringValue("ustoken"));
        String netMethodLogin = "androidlog/userlogin.ashx";
        registerNetManager.SendNo(new SubmitEntity(mContext, registerData, netMethodLogin), mContext, "请稍候",
                "登录中...");
        registerNetManager.setRegisterListener(new RegisterNetManager.RegisterListener() {

            @Override
            public void onRegisterSuccess(JSONObject json) {
                // Success stores the returned user data and navigates to MainActivity.
                setUserData(json);
            }

            @Override
            public void onRegisterFailure(String msg, JSONObject json) {

            }

            @Override
            public void onRegisterError(String msg) {

            }
        });
    }
    /**
     * 更新课程版本号
     */
    private void setVersion(List<UserBuyData> list) {
        // Null or empty means no bought courses, so nothing is updated.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            // For each bought course the stored server version is updated to its update number and
            // the course is marked as bought by id.
            ClassDataModel
                    .getInstance(mContext)
                    .updateServerVersion(list.get(i).getCourse_id(),
                            list.get(i).getUpdatenum());
            ClassDataModel.getInstance(mContext).updateIsBuyById(
                    list.get(i).getCourse_id());
        }
    }
    /**
     * 把用户相关的信息保存起来
     */
    private void setUserData(JSONObject json) {
        String usid = null, usstuflag = null, usbuy;
        List<UserBuyData> buys = null;
        // Defaults stay in place if parsing stops early: 0 here clears the saved-questions flag
        // below, and nulls are written for any string not yet read.
        int isSetScurity = 0;
        String vrnote = null, vrallnote = null;
        try {
            // These two reads only make sure the keys exist; a missing key throws and skips every
            // later read in this block.
            json.getString("msginfo");
            json.getInt("flag");
            isSetScurity = json.getInt("issecurity");
            usid = json.getString("usid");
            usstuflag = json.getString("usstuflag");
            usbuy = json.getString("usbuy");
            vrnote = json.getString("vrnote");
            vrallnote = json.getString("vrallnote");
            // The "usbuy" string is itself JSON, deserialized into the purchase list passed to
            // setVersion.
            buys = JSONKit.deserializeList(usbuy, UserBuyData.class);
            if (isSetScurity == 1) {
                JSONArray array = json.getJSONArray("usecurity");  //所有设置的密保
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    // Index 0 goes to the first slot, 1 to the second, and 2 or higher to the
                    // third, so a fourth entry would overwrite the third.
                    if (i == 0) {
                        PreferenceHelpers.getInstance(mContext).setStringValue(
                                "user_ques_one", jsonObject.getString("title"));
                    } else if (i == 1) {
                        PreferenceHelpers.getInstance(mContext).setStringValue(
                                "user_ques_two", jsonObject.getString("title"));
                    } else {
                        PreferenceHelpers.getInstance(mContext).setStringValue(
                                "user_ques_three", jsonObject.getString("title"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written outside the try so the flag reflects the response even when a later field failed
        // to parse.
        if (isSetScurity == 1) {
            PreferenceHelpers.getInstance(mContext).setBooleanValue("is_set_security", true);
        } else {
            PreferenceHelpers.getInstance(mContext).setBooleanValue("is_set_security", false);
        }
        PreferenceHelpers.getInstance(mContext)
                .setStringValue("usid", usid);  // 用户uid
        PreferenceHelpers.getInstance(mContext).setStringValue(
                "usstuflag", usstuflag); // 用户身份标识
        PreferenceHelpers.getInstance(mContext).setBooleanValue(
                "visitor", false);           // 登录成功，不再是访客
        PreferenceHelpers.getInstance(mContext).setBooleanValue("isRegister",
                true);
        PreferenceHelpers.getInstance(mContext).setBooleanValue("isDownLoad",
                false);
        PreferenceHelpers.getInstance(mContext).setStringValue("vrnote", vrnote); // 单科vr信息
        PreferenceHelpers.getInstance(mContext)
                .setStringValue("vrallnote", vrallnote);      // 全科vr信息
        setVersion(buys);
        // MainActivity is started before login_flag is set; both happen in this same call, before
        // the new screen's onCreate runs.
        startActivity();
        PreferenceHelpers.getInstance(mContext).setBooleanValue("login_flag", true);
    }

    @Override
    public void onRequesFailure(String msg, JSONObject json) {
        // Recovery failure only shows the server message; the inputs stay so the user can correct
        // them and retry.
        toast.toastShow(msg, null);
    }

    @Override
    public void onRequesError(String msg) {
        toast.toastShow(msg, null);
    }
}
