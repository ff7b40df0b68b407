/*
 * Three nested levels of plain data: a nation with a name and a flag image, its payment methods,
 * and each method's price tiers. The classes only hold values through getters and setters and do
 * no parsing or checking. Lists start null and are stored and returned by reference, so a nation
 * whose payment list was never set gives null, not an empty list.
 */
package com.ralvenor.sdk.bean;

import java.util.List;

/**
 * A nation of the PAY_LIST reply with its payment methods; each method has its price tiers.
 */
public class PayNation {
    private String name;
    private String nationalFlagImg;
    /**
     * Null until setPayment runs. The getter returns the same list object, so adding to or
     * removing from it changes this nation.
     */
    private List<PaymentDTO> payment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNationalFlagImg() {
        return nationalFlagImg;
    }

    public void setNationalFlagImg(String nationalFlagImg) {
        this.nationalFlagImg = nationalFlagImg;
    }

    public List<PaymentDTO> getPayment() {
        return payment;
    }

    public void setPayment(List<PaymentDTO> payment) {
        this.payment = payment;
    }

    /**
     * One payment method. It repeats the name and flag fields of a nation and has its own currency
     * and money, while each tier in payStall also carries its own currency and amount.
     */
    public static class PaymentDTO {
        private String name;
        private String nationalFlagImg;
        private String payId;
        private String payMsg;
        private String payImg;
        private String currency;
        private String tip_msg;
        /**
         * A double amount: adding several amounts can give binary rounding, for example 0.1 + 0.2
         * gives 0.30000000000000004, so round or format a total before showing it.
         */
        private double money;
        private String id;
        /**
         * Null until set, like the nation's payment list; code that walks the tiers has to handle
         * a method with none.
         */
        private List<PayStallDTO> payStall;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNationalFlagImg() {
            return nationalFlagImg;
        }

        public void setNationalFlagImg(String nationalFlagImg) {
            this.nationalFlagImg = nationalFlagImg;
        }

        public String getPayId() {
            return payId;
        }

        public void setPayId(String payId) {
            this.payId = payId;
        }

        public String getPayMsg() {
            return payMsg;
        }

        public void setPayMsg(String payMsg) {
            this.payMsg = payMsg;
        }

        public String getPayImg() {
            return payImg;
        }

        public void setPayImg(String payImg) {
            this.payImg = payImg;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getTip_msg() {
            return tip_msg;
        }

        public void setTip_msg(String tip_msg) {
            this.tip_msg = tip_msg;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<PayStallDTO> getPayStall() {
            return payStall;
        }

        public void setPayStall(List<PayStallDTO> payStall) {
            this.payStall = payStall;
        }

        /**
         * One price tier: an id, the goods name and the amount with its currency.
         */
        public static class PayStallDTO {
            private String id;
            private String currency;
            /**
             * Same double rounding as the method's money; the tier's currency is kept separately
             * and may differ from the method's.
             */
            private double money;
            private String goodsName;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCurrency() {
                return currency;
            }

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public double getMoney() {
                return money;
            }

            public void setMoney(double money) {
                this.money = money;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }
        }
    }
}
