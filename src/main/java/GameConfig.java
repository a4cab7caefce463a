/**
 * Holds the game's fixed data as public static arrays: sound file names, character lines, names,
 * descriptions and number tables, and the skill, save, credits and story texts. Callers read
 * entries by position, as MusicPlayer does with soundFiles, so the order within each array and
 * matching lengths across arrays carry meaning.
 */
public final class GameConfig {
    /**
     * MusicPlayer.playTrack looks a track index up here and loads the name from /sound/, so
     * indexes run 0 to 5, and the caller passes the MIME type separately from the .mid or .wav
     * name.
     */
    public static final String[] soundFiles = {
        "introAndMain.mid",
        "selectPeople.mid",
        "pass.mid",
        "playCard.wav",
        "win.mid",
        "fail.mid"
    };

    public static final String[] giveMoneyTexts = {
        "充个数吧，100两银子拿去",
        "给，100两银子",
        "给您100两银子",
        "这100两银子您拿着",
        "100两银子，拿好",
        "这100两银子，算是我捐给您的"
    };

    public static final String[] taunts = {
        "看来不能轻视你！",
        "是我太嫩？还是你太强？",
        "没法招兵买马了。",
        "你终于发飚了！",
        "你小子有两下子，会会红娘吧！",
        "你终于赢了，恭喜！"
    };

    public static final String[][] chatLines = {
        {
            "喂，睡着了吗？",
            "奇怪，还有比我慢的！"
        },
        {
            "老大，会下牌吗？真急人！",
            "你以为我想当泼妇啊，快出牌！"
        },
        {
            "我有这么高的战斗指数吗？",
            "你好强啊，想这么长时间！"
        },
        {
            "一顿饭时间过去了？快点吧！",
            "就算生米煮成爆米花，人家要跑照样跑掉！"
        },
        {
            "我小睡一会，出了牌叫我。",
            "哈哈哈，真寒碜！"
        },
        {
            "人家生个娃比你都快。",
            "再不出牌，老娘我发飚了！"
        }
    };

    public static final String[] retryTexts = {
        "死了还可以再来的！",
        "不过是从头再来吗！",
        "要好好练习打牌的技巧了！",
        "你也不必妄自菲薄！",
        "原来你输牌输得这么直接啊！",
        "今天这一局，会不会是最后的一局呢？"
    };

    /**
     * Seven entries, one per id in characterIds, in the same order as the seven entries of
     * characterDescriptions and dialogueLines.
     */
    public static final String[] characterNames = {
        "小玉", "十娘", "小湘", "厨子", "二武子", "红娘", ""
    };

    public static final int[] characterIds = {0, 1, 2, 3, 4, 5, 6};

    /**
     * Four rows of seven columns, the columns lining up with characterIds, so
     * characterStats[row][id] gives one value for one character.
     */
    public static final int[][] characterStats = {
        {30, 16, 18, 26, 26, 23, 24},
        {5, 5, 7, 6, 8, 7, 8},
        {135, 96, 100, 104, 180, 98, 140},
        {100, 300, 600, 1300, 2500, 5000, 100}
    };

    public static final int[] stakeLevels = {200, 600, 1200, 2600, 5000, 9999};

    public static final String[] skillDescriptions = {
        "可以用自己最小的牌换对方最大的牌",
        "将己方的最小一张牌和对方随机的某张牌互换",
        "游戏中输赢的倍数翻倍",
        "将己方所有牌和对方所有牌进行互换",
        "有它的保护，你输不了",
        "把已出的牌中最大的一张解禁重新放入自己的牌中"
    };

    public static final String[] characterDescriptions = {
        "臭美，自大，刁蛮，一心想着的两字，就是“发达”",
        "斤斤计较，爱唠叨，喜欢无理取闹，典型的“泼妇”形象",
        "胆小，内向，腼腆，心肠好，好助人",
        "好厨子，却像行走江湖，流氓假仗义，假勇假鲁",
        "假清高，其实特爱凑热闹，假酷，其实心里比谁都热呼",
        "美丽、完美却没有爱情光顾", ""
    };

    /**
     * Row n pairs a greeting with a refusal naming characterNames[n - 1]; for example, row 3 names
     * 小湘 at index 2.
     */
    public static final String[][] dialogueLines = {
        {"快乐就从这里出发", ""},
        {"快现身吧", "等你赢了小玉再说吧"},
        {"你终于来了", "这水平还是先找十娘练练"},
        {"终于找上门来了", "要和我打先过小湘吧"},
        {"牌桌上你斗不过我", "和厨子打几局再来找我"},
        {"过了我，你就是天下第一", "没通过二武子我不能陪你"},
        {"", ""}
    };

    public static final String[] saveMenuTexts = {
        "删除存档，重新开始游戏。",
        "读取存档，继续游戏。"
    };

    /**
     * Credits lines in display order, where each label ending in a colon is followed by its value.
     */
    public static final String[] creditsInfo = {
        "斗地主-绝色潘金莲", "版本号:1.0.0", "提供商:",
        "示例互动", "娱乐工作室", "客服电话:",
        "4000000000", "客服邮箱:", "support@game-studio.example"
    };

    /**
     * One short fragment per entry, often split mid-sentence, with empty entries as spacers; the
     * story comes first, then the key instructions, then a closing line.
     */
    public static final String[] storyText = {
        "故事背景", "他是传说中的牌", "王，之前却历经",
        "坎坷。相传他的", "大哥是盗圣，二", "哥是大侠，可谓",
        "家世显赫。两位", "大哥的威名，始", "终把他笼罩在阴", "影之下。争强好",
        "胜的他，选择了", "离家出走的路，", "在父亲指引下，", "让他进入了江湖",
        "的第一站。从此", "他开始了艰苦卓", "绝的牌艺生涯。", "真正的江湖，跟",
        "他想象中的一样", "么？岁月流逝，", "他能为自己扬名", "吗？只能让事实",
        "来说话...", "", "操作说明", "", "方向键上键或2", "键选择牌", "",
        "方向键下键或8", "键放弃选中的牌", "", "方向键左键或4", "键向左选牌", "",
        "方向键右键或6", "键向右选牌", "", "确定键或5键有", "牌时出牌、无牌", "时过牌", "",
        "0键使用道具", "", "《完》"
    };
}
