/*
 * Runs a JavaFX flash mental-arithmetic game in one window by building a new 800×500 Scene for
 * each screen and setting it on the single Stage: start, how-to, difficulty menu, ready, flash,
 * answer, per-question result and final result. Clicking a difficulty card stores the choice in
 * selectedDifficulty, which the ready scene and generateNumbers both read, so it must be set
 * before either of them runs. Pressing Enter on the ready scene zeroes questionCount and
 * correctCount. Each round then generates five random numbers, flashes them with a Timeline and
 * reads the typed sum on the answer scene. The result screen's next button starts another flash
 * scene until questionCount reaches TOTAL_QUESTIONS, then shows the tally with retry,
 * change-difficulty and home buttons.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.ScaleTransition;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FlashAnzanApp extends Application {

    private Stage primaryStage;
    /**
     * Stays null until a difficulty card is clicked, and keeps its value across retries and trips
     * back to the start scene, so retry replays the same difficulty.
     */
    private Difficulty selectedDifficulty;

    // フラッシュ暗算用のフィールド
    private List<Integer> numbers; // 表示する数字のリスト
    /**
     * Shared by the flash timeline's handler, which advances it once per number, and reset to 0 by
     * createFlashScene before each round.
     */
    private int currentIndex = 0; // 現在表示中の数字のインデックス
    private Timeline timeline; // 数字を表示するためのタイムライン
    /**
     * Written by createFlashScene as the sum of numbers and read later by the answer scene's Enter
     * handler. It keeps its value until the next round overwrites it.
     */
    private int correctAnswer; // 正解
    /**
     * Sets how many numbers generateNumbers draws per question, and through numbers.size() the
     * length of the flash timeline.
     */
    private static final int DISPLAY_COUNT = 5; // 一度に表示する数字の数
    private static final double DISPLAY_TIME = 0.5; // 1つの数字を表示する時間（秒）

    // フェードアニメーション用の定数
    private static final double SHOW_TIME = 0.2; // 数字表示時間
    /**
     * The flash timeline reads only the sum SHOW_TIME + HIDE_TIME, as its key-frame period: 0.2 +
     * 0.05 = 0.25 seconds per show or blank step.
     */
    private static final double HIDE_TIME = 0.05; // 空白表示時間
    /**
     * Incremented only after an answer parses as an integer. An invalid entry does not use up a
     * question.
     */
    private int questionCount = 0; // 現在の問題数（0 から開始）
    /**
     * Counts only answers equal to correctAnswer. It is divided by TOTAL_QUESTIONS in
     * showFinalResult to pick the result colour.
     */
    private int correctCount = 0; // 正解数
    /**
     * The value 5 is also written into the text shown to the player: the final result line and the
     * card subtitles.
     */
    private final int TOTAL_QUESTIONS = 5; // 合計問題数

    /**
     * Called by the JavaFX runtime once launch starts the application. It keeps the Stage in a
     * field because every later screen change goes through primaryStage.setScene.
     */
    @Override
    public void start(Stage primaryStage) {
        this.primaryStage = primaryStage;

        // アイコン設定
        try {
            // Any exception thrown while building or adding the icon is caught and only printed,
            // so startup goes on to show the start scene.
            Image icon = new Image(
                    "file:C:/Users/User/Documents/Proguram File/Java/α/flash.jpg"); // ← 好きな画像に変更
            primaryStage.getIcons().add(icon);
        } catch (Exception e) {
            System.out.println("アイコンの読み込みに失敗しました");
        }

        Scene startScene = createStartScene(); // スタートシーンを作成
        primaryStage.setTitle("フラッシュ暗算");
        primaryStage.setScene(startScene); // 初期表示はスタートシーン
        primaryStage.show();
    }

    // スタートシーン
    private Scene createStartScene() {
        // フラッシュ暗算タイトル
        Label titleLabel = new Label("フラッシュ暗算");
        titleLabel.setStyle(
                "-fx-font-size: 42px;" +
                        "-fx-font-weight: bold;" +
                        "-fx-text-fill: white;");

        // サブタイトル
        Label subtitleLabel = new Label("あなたの力はいかに…");
        subtitleLabel.setStyle(
                "-fx-font-size: 18px;" +
                        "-fx-text-fill: #dddddd;");

        // フェードインアニメーション（タイトル用）
        FadeTransition titleFade = new FadeTransition(Duration.seconds(1.5), titleLabel);
        // Both fades start when the scene is built, not when it is shown. They still play on
        // screen because setScene follows at once on the same thread.
        titleFade.setFromValue(0.0);
        titleFade.setToValue(1.0);
        titleFade.play();

        // フェードインアニメーション（サブタイトル用）
        FadeTransition subtitleFade = new FadeTransition(Duration.seconds(1.5), subtitleLabel);
        subtitleFade.setFromValue(0.0);
        subtitleFade.setToValue(1.0);
        subtitleFade.play();

        // ボタン
        Button startButton = new Button("スタート");
        Button howToButton = new Button("遊び方");
        Button exitButton = new Button("終了");

        // ボタンを整理して処理するためにループで処理（同じコードを繰り返す手間を削減）
        Button[] buttons = { startButton, howToButton, exitButton };

        // setStyle replaces the element's whole inline style. The hover and exit strings therefore
        // repeat font size and radius, or those would revert to defaults while only the colours
        // changed.
        for (Button btn : buttons) {
            // 基本スタイル
            btn.setPrefWidth(220);
            btn.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;");

            // ホバー時(光る)
            btn.setOnMouseEntered(e -> {
                btn.setStyle(
                        "-fx-font-size: 18px;" +
                                "-fx-background-radius: 30;" +
                                "-fx-background-color: #ffd700;" +
                                "-fx-text-fill: black;");
            });

            // ホバーしないとき（元に戻す）
            btn.setOnMouseExited(e -> {
                btn.setStyle(
                        "-fx-font-size: 18px;" +
                                "-fx-background-radius: 30;" +
                                "-fx-background-color: #ffffff;" +
                                "-fx-text-fill: #2a5298;");
            });
        }
        // スタートボタンを押したときの処理
        startButton.setOnAction(e -> primaryStage.setScene(createMenuScene()));

        // 遊び方ボタンの処理
        howToButton.setOnAction(e -> primaryStage.setScene(createHowToScene()));

        // 終了ボタンの処理
        exitButton.setOnAction(e -> primaryStage.close());

        // 縦に並べる
        VBox mainLayout = new VBox(20);
        mainLayout.setAlignment(Pos.CENTER);
        mainLayout.getChildren().addAll(
                titleLabel,
                subtitleLabel,
                startButton,
                howToButton,
                exitButton);
        mainLayout.setStyle("-fx-background-color: linear-gradient(to bottom, #1e3c72, #2a5298);");

        // Every screen uses the same 800×500 size, so swapping scenes does not resize the window.
        return new Scene(mainLayout, 800, 500);
    }

    /**
     * Applies the same white pill look and gold hover swap that the loops in the start and
     * final-result scenes apply inline. The full style string is repeated on enter and exit for
     * the same replace-all reason.
     */
    private void styleMenuButton(Button button) {
        button.setPrefWidth(220);
        button.setStyle(
                "-fx-font-size: 18px;" +
                        "-fx-background-radius: 30;" +
                        "-fx-background-color: #ffffff;" +
                        "-fx-text-fill: #2a5298;");

        button.setOnMouseEntered(e -> {
            button.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffd700;" +
                            "-fx-text-fill: black;");
        });

        button.setOnMouseExited(e -> {
            button.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;");
        });
    }

    // 遊び方シーン
    private Scene createHowToScene() {
        // タイトル
        Label titleLabel = new Label("遊び方");
        titleLabel.setStyle(
                "-fx-font-size: 32px;" +
                        "-fx-text-fill: white;" +
                        "-fx-underline: true;");

        // 説明文
        Label descriptionLabel = new Label(
                "このゲームはフラッシュ暗算です。\n\n" +
                        "画面に一瞬だけ表示される数字を\n" +
                        "すべて足し算して回答を入力してください。\n\n" +
                        "難易度によって、数字の桁数が変わります。");
        descriptionLabel.setStyle(
                "-fx-font-size: 18px;" +
                        "-fx-text-fill: white;");
        descriptionLabel.setWrapText(true); // 改行対応

        // 戻るボタン
        Button backButton = new Button("戻る");
        backButton.setPrefWidth(220);
        backButton.setStyle(
                "-fx-font-size: 18px;" +
                        "-fx-background-radius: 30;" +
                        "-fx-background-color: #ffffff;" +
                        "-fx-text-fill: #2a5298;");

        backButton.setOnMouseEntered(e -> {
            backButton.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffd700;" +
                            "-fx-text-fill: black;");
        });

        backButton.setOnMouseExited(e -> {
            backButton.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;");
        });

        // 戻るボタンを押したときの処理
        backButton.setOnAction(e -> primaryStage.setScene(createStartScene()));

        // レイアウト
        VBox layout = new VBox(20);
        layout.setAlignment(Pos.CENTER);
        layout.setPadding(new Insets(20));
        layout.getChildren().addAll(
                titleLabel,
                descriptionLabel,
                backButton);
        layout.setStyle("-fx-background-color: linear-gradient(to bottom, #1e3c72, #2a5298);");

        return new Scene(layout, 800, 500);
    }

    /**
     * Builds a clickable gradient card whose subtitle colour depends on the exact subtitle text.
     * Clicking anywhere on the card runs action, which the menu uses to store the difficulty and
     * open the ready scene.
     */
    private StackPane createDifficultyCard(String title, String subtitle, Runnable action) {

        Label titleLabel = new Label(title);
        titleLabel.setStyle(
                "-fx-font-size: 26px;" +
                        "-fx-font-weight: bold;" +
                        "-fx-text-fill: white;");

        Label subLabel = new Label(subtitle);
        String subtitleColor = "#e03d3d";
        // Matches by string equality against the menu's three literal subtitles. Any other text
        // keeps the default #e03d3d, so a reworded subtitle in createMenuScene silently loses its
        // colour.
        switch (subtitle) {
            case "1桁 × 5問":
                subtitleColor = "yellow";
                break;
            case "2桁 × 5問":
                subtitleColor = "green";
                break;
            case "3桁 × 5問":
                subtitleColor = "red";
                break;
        }
        subLabel.setStyle(
                "-fx-font-size: 14px;" +
                        "-fx-text-fill: " + subtitleColor + ";");

        VBox content = new VBox(10, titleLabel, subLabel);
        content.setAlignment(Pos.CENTER);

        StackPane card = new StackPane(content);
        card.setPrefSize(220, 150);

        // グラデーションカード背景
        card.setStyle(
                "-fx-background-color: linear-gradient(#4facfe, #00f2fe);" +
                        "-fx-background-radius: 20;");

        // ドロップシャドウ
        DropShadow shadow = new DropShadow(15, Color.LIGHTCYAN);
        card.setEffect(shadow);

        // アニメーション
        ScaleTransition hoverScale = new ScaleTransition(Duration.millis(150), card);
        // With no from-value set, each transition animates from the card's current scale. A quick
        // exit during the grow therefore shrinks back from wherever the card has reached, for
        // example 1.04, to 1.0.
        hoverScale.setToX(1.08);
        hoverScale.setToY(1.08);

        ScaleTransition hoverReset = new ScaleTransition(Duration.millis(150), card);
        hoverReset.setToX(1.0);
        hoverReset.setToY(1.0);

        card.setOnMouseEntered(e -> hoverScale.play());
        card.setOnMouseExited(e -> hoverReset.play());

        // Listens for a mouse click, not a button action, so the card has no keyboard activation.
        card.setOnMouseClicked(e -> action.run());

        return card;
    }

    // 難易度選択メニューシーン
    private Scene createMenuScene() {

        Label title = new Label("難易度を選んでください");
        title.setStyle(
                "-fx-font-size: 32px;" +
                        "-fx-font-weight: bold;" +
                        "-fx-underline: true;" +
                        "-fx-text-fill: white;");

        // カード生成
        StackPane easy = createDifficultyCard(
                "EASY",
                "1桁 × 5問",
                () -> {
                    // Assigned before createReadyScene runs because that method switches on
                    // selectedDifficulty, and a switch on a null enum throws NullPointerException.
                    selectedDifficulty = Difficulty.EASY; // Difficulty.EASY に変更
                    primaryStage.setScene(createReadyScene()); // readySceneを表示
                });

        StackPane normal = createDifficultyCard(
                "NORMAL",
                "2桁 × 5問",
                () -> {
                    selectedDifficulty = Difficulty.NORMAL; // Difficulty.NORMAL に変更
                    primaryStage.setScene(createReadyScene()); // readySceneを表示
                });

        StackPane hard = createDifficultyCard(
                "HARD",
                "3桁 × 5問",
                () -> {
                    selectedDifficulty = Difficulty.HARD; // Difficulty.HARD に変更
                    primaryStage.setScene(createReadyScene()); // readySceneを表示
                });

        HBox cardBox = new HBox(30, easy, normal, hard);
        cardBox.setAlignment(Pos.CENTER);

        // 戻るボタン
        Button backButton = new Button("戻る");

        backButton.setPrefWidth(220);
        backButton.setStyle(
                "-fx-font-size: 18px;" +
                        "-fx-background-radius: 30;" +
                        "-fx-background-color: #ffffff;" +
                        "-fx-text-fill: #2a5298;");

        backButton.setOnMouseEntered(e -> {
            backButton.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffd700;" +
                            "-fx-text-fill: black;");
        });

        backButton.setOnMouseExited(e -> {
            backButton.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;");
        });

        // Leaving the menu keeps whatever difficulty was last chosen.
        backButton.setOnAction(e -> primaryStage.setScene(createStartScene()));

        VBox layout = new VBox(40, title, cardBox, backButton);
        layout.setAlignment(Pos.CENTER);
        layout.setStyle("-fx-background-color: #1e3c72;");

        return new Scene(layout, 800, 500);
    }

    // ゲーム状態のリセット
    private void resetGameState() {
        // Clears only the counters. numbers, currentIndex and correctAnswer are rebuilt by
        // createFlashScene at the start of each round.
        questionCount = 0;
        correctCount = 0;

    }

    // ゲーム準備画面
    private Scene createReadyScene() {

        // ① ネオン風
        Label neonLabel = new Label("準備はいいですか？");
        neonLabel.setStyle(
                "-fx-font-size: 48px; -fx-font-weight: bold; -fx-text-fill: #ffdd00;");

        // フェードインアニメーション
        FadeTransition fade = new FadeTransition(Duration.seconds(1.5), neonLabel);
        fade.setFromValue(0);
        fade.setToValue(1);
        fade.play();

        // アニメーション：光っぽくする
        ScaleTransition scale = new ScaleTransition(Duration.seconds(1.5), neonLabel);
        scale.setFromX(0.9);
        scale.setFromY(0.9);
        scale.setToX(1.1);
        scale.setToY(1.1);
        scale.setAutoReverse(true);
        // With INDEFINITE cycles and auto-reverse the label keeps pulsing between 0.9 and 1.1
        // until it is stopped explicitly, which the Enter handler does.
        scale.setCycleCount(Animation.INDEFINITE);
        scale.play();

        // ② 難易度表示
        Label difficultyLabel = new Label("難易度: " + selectedDifficulty);
        // String concatenation uses the enum's name, so the label reads e.g. "難易度: HARD".
        difficultyLabel.setStyle("-fx-font-size: 36px; -fx-font-weight: bold;");

        // Needs a non-null selectedDifficulty. Every path here comes after a card click or from
        // the final result screen, which is reached only after one.
        switch (selectedDifficulty) {
            case EASY:
                difficultyLabel.setTextFill(Color.YELLOW);
                break;
            case NORMAL:
                difficultyLabel.setTextFill(Color.LIMEGREEN);
                break;
            case HARD:
                difficultyLabel.setTextFill(Color.MEDIUMPURPLE);
                break;
        }

        // ③ 「Enterキーを押してください」アニメーション
        Label pressEnterLabel = new Label("ENTERキーで開始");
        pressEnterLabel.setStyle("-fx-font-size: 18px; -fx-text-fill: #ffffff;");

        FadeTransition pulse = new FadeTransition(Duration.seconds(0.8), pressEnterLabel);
        pulse.setFromValue(0.2);
        pulse.setToValue(1.0);
        pulse.setCycleCount(Animation.INDEFINITE);
        pulse.setAutoReverse(true);
        pulse.play();

        // ④ レイアウト
        VBox root = new VBox(30, neonLabel, difficultyLabel, pressEnterLabel);

        root.setAlignment(Pos.CENTER);
        root.setPadding(new Insets(20));
        root.setStyle("-fx-background-color: linear-gradient(to bottom, #1e3c72, #2a5298);");

        Scene scene = new Scene(root, 800, 500);

        // ⑤ Enter キーで開始
        scene.setOnKeyPressed(e -> {
            // Only Enter reacts. Other keys are ignored, and the listener sits on the scene, so no
            // control needs focus.
            if (e.getCode() == KeyCode.ENTER) {
                resetGameState(); // 正解数リセット
                // Both looping animations are stopped before leaving, because an indefinite
                // animation keeps running after its scene is replaced.
                scale.stop();
                pulse.stop();
                primaryStage.setScene(createFlashScene());
            }
        });

        return scene;
    }

    // 数字をランダム生成する部分
    private List<Integer> generateNumbers() {
        List<Integer> nums = new ArrayList<>();
        // A new Random is created per round. All five numbers for a question come from this one
        // instance.
        Random random = new Random();

        for (int i = 0; i < DISPLAY_COUNT; i++) {
            int digits = 1; // selectedDifficulty に応じて桁数を決定

            // Chooses the digit count per number: EASY 1, NORMAL 2, HARD 3.
            switch (selectedDifficulty) {
                case EASY:
                    digits = 1;
                    break;
                case NORMAL:
                    digits = 2;
                    break;
                case HARD:
                    digits = 3;
                    break;
            }

            // For NORMAL, digits = 2 gives min = 10 and max = 99. For HARD, digits = 3 gives 100
            // and 999. The int casts are exact for these small powers of ten.
            int min = (int) Math.pow(10, digits - 1); // 10^(digits-1) が最小値
            int max = (int) Math.pow(10, digits) - 1; // 10^digits - 1 が最大値

            // Pins EASY to 1..9. The formulas above would give min 1 and max 9 as well, so this
            // keeps zero out explicitly.
            if (digits == 1 && selectedDifficulty == Difficulty.EASY) {
                min = 1;
                max = 9;
            }

            // nextInt(bound) returns 0..bound-1, so adding min gives min..max inclusive. For HARD
            // that is nextInt(900) + 100, i.e. 100..999. Five such numbers sum to at most 4995,
            // well inside int.
            int randomNum = random.nextInt(max - min + 1) + min;
            nums.add(randomNum);
        }
        return nums; // 数字をフラッシュ暗算に渡す
    }

    // 数字フラッシュを表示するシーン
    private Scene createFlashScene() {
        Label numberLabel = new Label("");
        numberLabel.setStyle(
                "-fx-font-size: 72px;" +
                        "-fx-text-fill: #00FF00;" +
                        "-fx-font-family: 'Courier New';" // “GPS風”の文字
        );

        VBox root = new VBox(numberLabel);
        root.setAlignment(Pos.CENTER);
        root.setStyle("-fx-background-color: black;"); // 背景黒

        Scene scene = new Scene(root, 800, 500);

        // フラッシュ数字をランダム生成
        numbers = generateNumbers();
        // Computed once before flashing, so the answer check compares against exactly the numbers
        // shown.
        correctAnswer = numbers.stream().mapToInt(Integer::intValue).sum();

        // Must be reset here: the previous round left it at numbers.size(), and without the reset
        // the show step's bound check would display nothing.
        currentIndex = 0;

        // 数字 → 空白 → 次の数字 …を繰り返す
        final int[] tick = { 0 }; // クロージャ用
        // One key frame at 0.25 s repeated as separate cycles. Each cycle fires the handler once,
        // alternating show and blank. The label is empty for the first 0.25 s because the first
        // frame fires at the end of its period.
        timeline = new Timeline(
                new KeyFrame(Duration.seconds(SHOW_TIME + HIDE_TIME), e -> {
                    // tick is a one-element array because a lambda can only capture effectively
                    // final locals, and the count must survive between cycles. Even ticks show
                    // numbers[currentIndex]; odd ticks blank the label and advance the index.
                    // Trace: tick 0 shows numbers[0], tick 1 blanks and moves to index 1, through
                    // tick 9, which blanks and leaves the index at 5.
                    if (tick[0] % 2 == 0) {
                        // 数字を表示
                        if (currentIndex < numbers.size()) {
                            // Guards against reading past the list. With cycle count 2 × size, the
                            // last show step uses index size-1, so the guard never skips within
                            // one round.
                            numberLabel.setText(String.valueOf(numbers.get(currentIndex)));
                        }
                    } else {
                        // 空白
                        numberLabel.setText("");
                        // 数字進行
                        currentIndex++;
                    }
                    tick[0]++;
                }));

        // Two cycles per number: 5 numbers × 2 = 10 cycles × 0.25 s = 2.5 seconds of flashing.
        timeline.setCycleCount(numbers.size() * 2);

        // 終了後 → 答え入力画面へ
        timeline.setOnFinished(e -> {
            // Runs after the final blank step, so the answer screen replaces a cleared label.
            primaryStage.setScene(createAnswerScene());
        });

        // The timeline starts before the scene is returned and set on the stage. The first number
        // still appears only after 0.25 s, by which time the scene is showing.
        timeline.play();

        return scene;
    }

    // 答え入力画面
    private Scene createAnswerScene() {

        // タイトルっぽい文字
        Label questionLabel = new Label("答えは？");
        questionLabel.setStyle(
                "-fx-font-size: 48px;" +
                        "-fx-text-fill: #00FF00;" +
                        "-fx-font-family: 'Courier New';");

        // 入力フィールド（GPS風にする）
        TextField inputField = new TextField();
        inputField.setMaxWidth(300);
        inputField.setStyle(
                "-fx-font-size: 48px;" +
                        "-fx-text-fill: #00FF00;" +
                        "-fx-background-color: #2a5298;" +
                        "-fx-border-color: #00FF00;" +
                        "-fx-border-width: 2px;");
        inputField.setAlignment(Pos.CENTER);

        // 注意書き
        Label hint = new Label("Enterキーで決定");
        hint.setStyle("-fx-font-size: 28px;-fx-text-fill: #dddddd;");

        // レイアウト（縦）
        VBox layout = new VBox(40);
        layout.setAlignment(Pos.CENTER);
        layout.setPadding(new Insets(20));
        layout.getChildren().addAll(questionLabel, inputField, hint);

        // レトロ・スパイ風に青
        layout.setStyle("-fx-background-color: #2a5298;");

        Scene scene = new Scene(layout, 800, 500);

        // キー入力処理
        scene.setOnKeyPressed(e -> {
            // The handler stays on this scene. Pressing Enter again after an invalid entry
            // re-parses the current text.
            if (e.getCode() == KeyCode.ENTER) {
                int userAnswer;

                // 入力を数値に変換（間違えたときはエラー表示）
                try {
                    // parseInt rejects empty text, spaces, decimals and values outside int, which
                    // all lead to the catch. A leading + or - sign is accepted.
                    userAnswer = Integer.parseInt(inputField.getText());
                } catch (NumberFormatException ex) {
                    questionLabel.setText("数字を入力してください");
                    return;
                }

                // ★ 問題数を1増やす
                questionCount++;

                // ★ 正解判定
                if (userAnswer == correctAnswer) {
                    // The result screen is reached only with a parsed answer, so each question is
                    // counted exactly once before showResultMessage reads questionCount.
                    correctCount++;
                    showResultMessage(primaryStage, "○ 正解！");
                } else {
                    showResultMessage(primaryStage, "× 不正解\n正解：" + correctAnswer);
                }
            }
        });

        return scene;
    }

    // 正解・不正解メッセージ画面
    private void showResultMessage(Stage stage, String message) {
        // The colour comes from the message text: the caller's correct message starts with "○" and
        // the wrong one with "×". A change to either prefix changes the colour choice.
        boolean isCorrect = message.startsWith("○");

        // メッセージ
        Label resultLabel = new Label(message);
        resultLabel.setStyle(
                "-fx-font-size: 48px;" +
                        "-fx-font-weight: bold;" +
                        (isCorrect ? "-fx-text-fill: green;" : "-fx-text-fill: red;"));

        // フェードアニメーション
        FadeTransition fade = new FadeTransition(Duration.seconds(0.8), resultLabel);
        fade.setFromValue(0);
        fade.setToValue(1.0);
        fade.play();

        // 次へボタン
        Button nextButton = new Button("次へ");
        nextButton.setPrefWidth(180);
        nextButton.setStyle(
                "-fx-font-size: 16px;" +
                        "-fx-background-radius: 20;" +
                        "-fx-background-color: #f0f0f0;" +
                        "-fx-text-fill: #333333;");
        ScaleTransition hoverScale = new ScaleTransition(Duration.millis(150), nextButton);
        hoverScale.setToX(1.05);
        hoverScale.setToY(1.05);
        ScaleTransition hoverReset = new ScaleTransition(Duration.millis(150), nextButton);
        hoverReset.setToX(1.0);
        hoverReset.setToY(1.0);
        nextButton.setOnMouseEntered(e -> hoverScale.play());
        nextButton.setOnMouseExited(e -> hoverReset.play());

        nextButton.setOnAction(e -> {
            // questionCount was already incremented for the answer just shown. After the fifth
            // answer it equals 5, which is not below TOTAL_QUESTIONS, so the tally appears. After
            // the first four a new flash scene starts with fresh numbers.
            if (questionCount < TOTAL_QUESTIONS) {
                primaryStage.setScene(createFlashScene());
            } else {
                showFinalResult(stage);
            }
        });

        // レイアウト
        VBox layout = new VBox(30, resultLabel, nextButton);
        layout.setAlignment(Pos.CENTER);
        layout.setPadding(new Insets(30));
        layout.setStyle(
                "-fx-background-color: linear-gradient(to bottom, #9abaf1, #2a5298);");

        // Swaps the scene on the given stage. The caller passes primaryStage, which the next
        // button's flash path also uses.
        stage.setScene(new Scene(layout, 800, 500));
    }

    // 最終結果画面（リザルト）
    private void showFinalResult(Stage stage) {

        // 文字列にする
        String result = "5問中 " + correctCount + "問正解";

        // 正解率
        double rate = (double) correctCount / TOTAL_QUESTIONS;

        // The rate is correctCount / TOTAL_QUESTIONS. For example, 4/5 = 0.8 shows green, 3/5 =
        // 0.6 shows orange, and 2/5 or less shows red.
        Label resultLabel = new Label("結果" + "\n\n" +
                result);
        resultLabel.setStyle("-fx-font-size: 32px; -fx-font-weight: bold;");

        resultLabel.setAlignment(Pos.CENTER);

        // 正解率に応じて色を変更
        if (rate >= 0.8) {
            // The cast to double on the rate avoids integer division, which would give 0 for every
            // score below 5, e.g. 4 / 5 = 0. The thresholds compare against rates that are
            // multiples of 0.2.
            resultLabel.setTextFill(Color.LIMEGREEN);
        } else if (rate >= 0.5) {
            resultLabel.setTextFill(Color.ORANGE);
        } else {
            resultLabel.setTextFill(Color.RED);
        }

        // ドロップシャドウ
        DropShadow shadow = new DropShadow();
        shadow.setOffsetX(3);
        shadow.setOffsetY(3);
        shadow.setColor(Color.BLACK);
        resultLabel.setEffect(shadow);

        // ボタン
        Button retryButton = new Button("リトライ");
        Button changeDiffButton = new Button("難易度変更");
        Button titleButton = new Button("ホーム画面へ");

        // 共通スタイルをループで適用
        Button[] buttons = { retryButton, changeDiffButton, titleButton };
        // Same white-to-gold hover swap as the start scene. Full style strings are used because
        // setStyle replaces all inline properties.
        for (Button btn : buttons) {
            btn.setPrefWidth(220);
            btn.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;");
            btn.setOnMouseEntered(e -> btn.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffd700;" +
                            "-fx-text-fill: black;"));
            btn.setOnMouseExited(e -> btn.setStyle(
                    "-fx-font-size: 18px;" +
                            "-fx-background-radius: 30;" +
                            "-fx-background-color: #ffffff;" +
                            "-fx-text-fill: #2a5298;"));
        }

        // ボタン処理
        // リトライ → 準備シーンに戻す
        retryButton.setOnAction(e -> {
            // Zeroes the counters and returns to the ready scene with the stored difficulty. The
            // ready scene's Enter handler resets them again before flashing.
            resetGameState(); // ゲーム状態をリセット
            primaryStage.setScene(createReadyScene());
        });

        // 難易度変更ボタン、難易度選択画面に戻す
        changeDiffButton.setOnAction(e -> {
            // Does not reset the counters here. The new ready scene's Enter handler does that
            // after a difficulty is picked.
            primaryStage.setScene(createMenuScene()); // メニューシーンに戻す
        });

        titleButton.setOnAction(e -> primaryStage.setScene(createStartScene()));

        // レイアウト設定
        VBox layout = new VBox(30, resultLabel, retryButton, changeDiffButton, titleButton);
        layout.setAlignment(Pos.CENTER);
        layout.setPadding(new Insets(20));
        layout.setStyle("-fx-background-color: linear-gradient(to bottom right, #1e3c72, #2a5298);");

        // The scene is set before the label and button animations are started, so they play on the
        // visible screen.
        stage.setScene(new Scene(layout, 800, 500));

        // 爆発アニメーション風 → フェードアニメーション
        FadeTransition fade = new FadeTransition(Duration.seconds(1.2), resultLabel);
        fade.setFromValue(0.0);
        fade.setToValue(1.0);

        // スケールアニメーション
        ScaleTransition scale = new ScaleTransition(Duration.seconds(0.8), resultLabel);
        scale.setFromX(0.8);
        scale.setFromY(0.8);
        scale.setToX(1.0);
        scale.setToY(1.0);

        // 実行
        fade.play();
        scale.play();

        // ボタンもゆっくり表示
        for (int i = 0; i < layout.getChildren().size() - 1; i++) {
            // Child 0 is resultLabel, so the loop runs over children 1..3, the three buttons.
            // Opacity is set to 0 first so they stay hidden until their delay ends: 1.0 s, 1.3 s
            // and 1.6 s.
            Node node = layout.getChildren().get(i + 1);
            node.setOpacity(0);
            FadeTransition f = new FadeTransition(Duration.seconds(0.8), node);
            f.setFromValue(0);
            f.setToValue(1);
            // resultLabelのフェードが始まってから遅れて開始
            f.setDelay(Duration.seconds(1.0 + i * 0.3));
            // Each fade runs 0.8 s after its delay, so the last button is fully visible at 2.4 s.
            f.play();
        }
    }

    /**
     * Difficulty is stored only through the menu cards. Its constant names appear as-is in the
     * ready screen label.
     */
    private enum Difficulty {
        EASY, NORMAL, HARD
    }

    public static void main(String[] args) {
        // Hands control to the JavaFX runtime, which creates the application instance and calls
        // start on the JavaFX Application Thread.
        launch(args);
    }
}
