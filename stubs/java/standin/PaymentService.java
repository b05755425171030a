// Stand-in for the payment (billing) service: prints the order it gets and answers unpaid. Only a test's own
// call to answerPaid makes it answer paid.
package standin;

import java.util.Map;

public class PaymentService {
    private static boolean sPaid;
    public static Map<String, String> lastOrder;

    public static void answerPaid(boolean paid) {
        sPaid = paid;
    }

    public static boolean pay(Map<String, String> order) {
        lastOrder = order;
        System.out.println("payment service <- " + order + (sPaid ? ": paid" : ": unpaid"));
        return sPaid;
    }
}
