package app.reader;

import java.util.Hashtable;

/**
 * English hyphenation patterns in Liang's form ('_' is the word edge, odd digits allow a break,
 * even ones forbid it): common suffixes and prefixes, doubled consonants and a few consonant pairs
 * between syllables, with even digits before endings that do not make a syllable.
 */
public final class EnglishPatterns extends HyphenPatterns
{
    private final Hashtable patterns = new Hashtable();

    public EnglishPatterns()
    {
        Hashtable raw = new Hashtable();
        raw.put(new Integer(3), "b1bc1cd1df1fg1gl1lm1mn1np1pr1rs1st1tz1z"
            + "n1tn1dr1tr1dm1pr1ml1tn1c");
        raw.put(new Integer(4), "_un1_in1_ex1bb2igg2imm2inn2ipp2itt2il2lns2sms2sn"
            + "n2dnn2dln2dmn2tmr2tmr2dnn2chy1phhy1d");
        raw.put(new Integer(5), "1tion1sion1tial1cial1cian1ture1ment1ness1less1ful_1able1ing_"
            + "_br2i_th2i_st2i_sw2i_sl2i_cl2i_fl2i_wr2i_sh2i_con1_dis1_un2i_in2i_sub1_any1"
            + "l2ly_n2ts_n2th_n2ty_n2ds_r2ts_r2th_r2ds_m2ps_r2ms_l2ts_n2ce_");
        raw.put(new Integer(6), "1ings__str2i_spr2i_com1p_dis2h_over1_some1"
            + "p2ped_t2ted_l2led_l2ler_s2sed_s2ses_f2fingf2fed_d2ded_"
            + "n2ths_n2ted_r2ted_l2ted_n2ces_n2ced_");
        raw.put(new Integer(7), "th2ing__trans1_under1_every1"
            + "l2ling_s2sing_d2ding_n2ting_n2ding_r2ting_r2ding_m2ping_r2ming_l2ting_n2cing_");
        loadPatterns(raw);
    }

    public int getMinPatternLength()
    {
        return 2;
    }

    public int getMaxPatternLength()
    {
        return 6;
    }

    public Hashtable getPatterns()
    {
        return patterns;
    }
}
