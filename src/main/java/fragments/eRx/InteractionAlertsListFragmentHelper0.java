package fragments.eRx;
